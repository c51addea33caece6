/*
 * Base for the home screens: it supplies the home header layout, returns null for the layout view
 * and 0 for the footer id. It shows the header's network icon only while LGOMUtilities reports no
 * network. hidekeyboard is shared with subclasses such as the send-alert dialog.
 */
package com.valnolio.components;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.valnolio.R;
import com.valnolio.common.LGOMSuperMaster;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMEditText;

public abstract class LGOMHomeMaster extends LGOMSuperMaster {
    @Override
    public int setHeaderLayoutId() {
        return R.layout.lgom_home_header;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public int setFooterLayoutId() {
        return 0;
    }

    @Override
    public void initHeaderComponents() {
        if (LGOMUtilities.isNetwokReachable()) {
            ((ImageView) getHeaderView().findViewById(R.id.imgNetwork)).setVisibility(View.GONE);
        } else {
            ((ImageView) getHeaderView().findViewById(R.id.imgNetwork)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given field. Any failure is printed
     * and ignored.
     */
    public void hidekeyboard(LGOMEditText edtMessage) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

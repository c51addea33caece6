/*
 * Opens the add-post flow by placing an LGOMAddPost1CameraFragment into the layout's fragment
 * container and setting the header title; it wires no listeners of its own.
 */
package com.valnolio.components;

import com.valnolio.R;
import com.valnolio.customviews.LGOMTextView;

public class LGOMAddPost1Activity extends LGOMMasterActivity {

    @Override
    public int setLayoutId() {
        return R.layout.lgom_add_post;
    }

    @Override
    public void initComponents() {
        addFragment(R.id.fragment_container, new LGOMAddPost1CameraFragment());
    }

    @Override
    public void prepareViews() {
        ((LGOMTextView)getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.addpost_header));
    }

    @Override
    public void setActionListeners() {

    }
}

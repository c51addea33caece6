package com.valnolio.Smart;

/**
 * One item of a list that an ItemView builds a row for.
 */
public interface SmartListItem {
}

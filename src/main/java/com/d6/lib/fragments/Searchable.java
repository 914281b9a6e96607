package com.d6.lib.fragments;

/**
 * A tab whose list the action bar's search narrows. A null or empty query restores the full list.
 */
public interface Searchable {

    void search(String query);
}

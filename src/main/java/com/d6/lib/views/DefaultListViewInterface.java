/*
 * Supplies a list's default image and name, plus a title and body for each language.
 */
package com.d6.lib.views;

import com.d6.lib.D6CommunicatorApplication;

public interface DefaultListViewInterface {

    String getDefaultTitle(int lang);

    int getDefaultImage();

    String getDefaultBody(int lang);

    String getDefaultName(D6CommunicatorApplication app);
}

/*
 * Lets an item supply the view that shows it, as MyCardItem does with its inflated layout.
 */
package com.valnovio.impp.view;

import android.view.View;

public interface ViewProvider {
    public View getItemView();
}

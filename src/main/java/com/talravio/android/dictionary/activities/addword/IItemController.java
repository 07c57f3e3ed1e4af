package com.talravio.android.dictionary.activities.addword;

import android.view.View;

/**
 * One editable row of an ItemListController: owns its view and builds its model back from it.
 */
public interface IItemController<M> {
    void setCollectionIndex(int position);

    View getView();

    boolean isEmpty();

    boolean isFocused();

    M build();
}

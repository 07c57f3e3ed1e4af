package com.talravio.android.dictionary.activities.addword;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of item rows in a container view. The list always ends with one empty row, so the
 * user can type a new item; a new empty row is added as soon as the last one gets text. Empty rows
 * are left out of build().
 */
public abstract class ItemListController<M, C extends IItemController<M>> implements ItemListHost {

    private final ViewGroup container;
    private final ItemListHost host;
    private final List<C> controllers = new ArrayList<>();

    public ItemListController(ViewGroup container, ItemListHost host) {
        this.container = container;
        this.host = host;
    }

    protected abstract M createEmptyModel();

    protected abstract C createItemController(M model);

    public ViewGroup getContainer() {
        return container;
    }

    public void load(List<M> models) {
        container.removeAllViews();
        controllers.clear();
        for (M model : models) {
            add(model);
        }
        addEmptyIfNeeded();
    }

    private void add(M model) {
        C controller = createItemController(model);
        controller.setCollectionIndex(controllers.size());
        controllers.add(controller);
        container.addView(controller.getView());
    }

    private void addEmptyIfNeeded() {
        if (controllers.isEmpty() || !controllers.get(controllers.size() - 1).isEmpty()) {
            add(createEmptyModel());
        }
    }

    @Override
    public void itemChanged() {
        addEmptyIfNeeded();
        host.itemChanged();
    }

    /** Swaps the row with the one above it; the first row stays where it is. */
    public void moveUp(C controller) {
        int index = controllers.indexOf(controller);
        if (index <= 0) {
            return;
        }
        controllers.remove(index);
        controllers.add(index - 1, controller);
        container.removeView(controller.getView());
        container.addView(controller.getView(), index - 1);
        controllers.get(index).setCollectionIndex(index);
        controller.setCollectionIndex(index - 1);
        itemChanged();
    }

    public List<M> build() {
        List<M> result = new ArrayList<>();
        for (C controller : controllers) {
            if (!controller.isEmpty()) {
                result.add(controller.build());
            }
        }
        return result;
    }

    public boolean isEmpty() {
        for (C controller : controllers) {
            if (!controller.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isFocused() {
        for (C controller : controllers) {
            if (controller.isFocused()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Runnable posted by ClearableEditText that only invalidates that view so it redraws.
 */
package pl.pellefen.commons.widget;

class InvalidateTask implements Runnable {

    final ClearableEditText owner;

    InvalidateTask(ClearableEditText text) {
        this.owner = text;
    }

    @Override
    public void run() {
        owner.invalidateView();
    }
}

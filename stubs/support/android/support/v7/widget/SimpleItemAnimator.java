package android.support.v7.widget;

/**
 * Stand-in for recyclerview-v7's SimpleItemAnimator, here also the animator every RecyclerView
 * starts with. It keeps the settings the app makes; the stand-in RecyclerView never animates.
 */
public class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    private boolean supportsChangeAnimations = true;

    /**
     * Stored only; nothing here reads it.
     */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }
}

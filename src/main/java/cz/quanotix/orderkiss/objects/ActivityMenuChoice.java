/*
 * Holds the text and designation of one menu entry plus four independent boolean flags that
 * callers set and read; the class itself applies no rule between them.
 */
package cz.quanotix.orderkiss.objects;

public class ActivityMenuChoice {
    private String text;
    private String designation;
    /**
     * It has no initializer and the constructor does not set it, so every new choice starts
     * disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    private boolean highlighted = false;
    private boolean forceEnabled = false;

    /**
     * Like forceEnabled and highlighted, it starts false; a choice can have both forceEnabled and
     * forceBlocked true, since nothing here prevents it.
     */
    private boolean forceBlocked = false;

    public ActivityMenuChoice(String text, String designation) {
        this.text = text;
        this.designation = designation;
    }

    public boolean isForceBlocked() {
        return forceBlocked;
    }

    public void setForceBlocked(boolean forceBlocked) {
        this.forceBlocked = forceBlocked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public boolean isForceEnabled() {
        return forceEnabled;
    }

    public void setForceEnabled(boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

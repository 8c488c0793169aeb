package com.adventnet.tools.launcher;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A launcher icon: the application's picture with its (translated) name under it. It keeps the
 * English name, which the launcher's settings and logs are keyed by.
 */
public class IconLabel extends JLabel {

    private String englishText;
    private Color selectedColor = Color.lightGray;
    private boolean selected;

    public IconLabel(String text) {
        super(text, SwingConstants.CENTER);
        // The English name is kept apart from the label text, so a translated setText does not
        // change the key.
        englishText = text;
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        // A JLabel does not take keyboard focus by default.
        setFocusable(true);
    }

    public String getEnglishText() {
        return englishText;
    }

    public void setEnglishText(String englishText) {
        this.englishText = englishText;
    }

    /** The background of the label while it is selected. */
    public void setSelectedColor(Color color) {
        selectedColor = color;
        // The new colour shows at once only while the label is selected; otherwise the next
        // setSelected(true) applies it.
        if (selected) {
            setBackground(color);
            repaint();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /** A selected label shows its selected colour as background. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // A JLabel paints its background only when opaque, so an unselected label shows its
        // parent's background.
        setOpaque(selected);
        setBackground(selected ? selectedColor : null);
        repaint();
    }
}

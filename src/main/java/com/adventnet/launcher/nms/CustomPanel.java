package com.adventnet.launcher.nms;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A launcher customizer's form: each label on the left of its field, one pair a row, labels and
 * components paired by index. owner is the customizer the form belongs to.
 */
class CustomPanel extends JPanel
{
	CustomPanel(Component owner, JLabel[] labels, JComponent[] components)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 5, 4, 5);
		// Pairs stop at the shorter array, so extra labels or components are not added.
		for(int i = 0; i < labels.length && i < components.length; i++)
		{
			c.gridx = 0;
			c.gridy = i;
			// One constraints object is reused for every cell, so each field is set again before
			// each add. Label weight 0 gives all extra width to the field column.
			c.weightx = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			add(labels[i], c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(components[i], c);
		}
	}
}

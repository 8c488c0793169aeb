// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): what a screen asks of the application that shows it.
package com.adventnet.builder.gui;

import javax.swing.ImageIcon;

public interface CommonUIInterface {

    ImageIcon getImage(String imageName);
}

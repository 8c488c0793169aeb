/*
 * Paints map symbols and answers hit-test and tooltip queries for them, working only from the
 * arguments and the symbol passed in. For container symbols of object type 200, 201 or 202 it
 * draws no shape; instead it draws blue connector lines from the container's box or bus to each
 * member symbol, placing each line from where the member sits relative to the box. Other symbols
 * get a filled outline shape with a dark-gray offset shadow, an optional scaled image with corner
 * handles, and a boxed, centred label. The label painter stores the label's rectangle on the
 * symbol, and the hit test reads it back, so a label counts as clickable only after it has been
 * painted.
 */
package com.adventnet.nms.mapui;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsClientUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * Has no fields, so a single instance can serve every symbol; nothing carries over between calls.
 */
public class SpecialMapContainerRenderer implements MapSymbolRendererInterface{

    public SpecialMapContainerRenderer()
    {
    }

    /**
     * Draws either container connectors or one of five outline shapes; the order is shadow first,
     * then fill in the given colour, then a black outline on top.
     */
    public void paintShapeAndSeverity(Graphics g,MapSymbolComponent mo,Point P0,Dimension D0,Color color,int shape)
    {
        // A missing point, size or Graphics prints a localized message and paints nothing.
        if (P0 == null || D0 == null || g == null)
            { 
                System.err.println(NmsClientUtil.GetString("Invalid values to paint icon."));
                return;
                }
        // A null colour returns silently, before the container check, so containers draw no
        // connectors either without a colour.
        if (color == null)
            { 
                return;
            }
        // Every container returns inside this block whatever its object type, so only types 200 to
        // 202 draw anything and a container never reaches the shape code.
        if(mo instanceof MapContainerComponent) { 
            if(mo.objType == 200)
                {
                    // grid: connect each member symbol to the container's bounding box
                    MapContainerComponent mc = (MapContainerComponent)mo;
                    // i becomes the box's right edge and j its bottom edge; with P0 (100,100) and
                    // D0 200x100, i is 300 and j is 200.
                    int i,j,k,loop;
                    k=0;
                    k += P0.y;
                    j=k+D0.height;
                    k=0;
                    k += P0.x;
                    i=k+D0.width;
                    g.setColor(Color.blue);
                    // The outline is drawn before the empty check, so a grid with no members still
                    // shows its box.
                    g.drawRect(P0.x,P0.y,D0.width,D0.height);

                    Vector vec1 = mc.getSymbols();
                    loop = vec1.size();
                    if(loop == 0)
                        return;

                    Point p0 = null;
                    Dimension d0 = null;
                    g.setColor(Color.blue);		
                    // The branches are tested in order and only the first match draws. A member
                    // that extends past the bottom but stays inside the box horizontally gets one
                    // line from its top centre up to j. A member matching no branch gets no line.
                    for(int inx=0;inx < loop;inx++) {
                        p0 = ((MapSymbolComponent)vec1.elementAt(inx)).getP0();
                        d0 = ((MapSymbolComponent)vec1.elementAt(inx)).getD0();
                        // The member is inside the box horizontally and wholly above it, so a
                        // straight line runs from its bottom centre down to the box top.
                        if((p0.x >= P0.x) && ((p0.x + d0.width) <= i) && (p0.y + d0.height) < P0.y)
                            g.drawLine(p0.x + (d0.width/2),p0.y + d0.height,p0.x + (d0.width/2),P0.y);
                        else if(((p0.x + (d0.width/2)) <= (P0.x + (d0.width/2))) && (((P0.y) - (p0.y + d0.height)) >= ((P0.x - d0.width ) - (p0.x)))  && ((p0.y + d0.height) < P0.y))
                            {
                                // The member is above-left with a vertical gap at least as large
                                // as the horizontal one. With the box above and a 20x20 member at
                                // (40,20), the vertical gap is 60 and the horizontal is
                                // 100-20-40=40. The result is a line down at x=110 from y=30 to
                                // 100, joined by a line from (110,30) to the member's right edge
                                // at x=60.
                                g.drawLine(P0.x + (d0.width/2),p0.y + (d0.height/2),P0.x + (d0.width/2),P0.y);
                                g.drawLine(P0.x + (d0.width/2),p0.y + (d0.height/2),p0.x + (d0.width),p0.y + (d0.height/2));
                            }
                        else if(((p0.y + (d0.height/2)) <= (P0.y + (d0.height/2))) && ((p0.x + (d0.width/2)) <= (P0.x + (d0.width/2))) && (((P0.y) - (p0.y + d0.height)) < ((P0.x) - (p0.x + d0.width))))
                            {
                                // The member is above-left with the horizontal gap larger, so a
                                // line runs along y=P0.y+h/2 from the box's left edge to the
                                // member's centre column, joined by a line from the member's
                                // bottom.
                                g.drawLine(P0.x,P0.y+(d0.height/2),p0.x + (d0.width/2),P0.y + (d0.height/2));
                                g.drawLine(p0.x + (d0.width/2),(p0.y + d0.height),p0.x + (d0.width/2),(P0.y + (d0.height/2)));
                            }
                        else if(((p0.x + (d0.width/2)) >= (i - (d0.width/2))) && (((P0.y) - (p0.y + d0.height)) >= ((p0.x + d0.width)-(i))) && ((p0.y + d0.height) < P0.y))
                            {
                                // This mirrors the above-left vertical case on the right side: the
                                // drop line sits half a member width inside i and joins the
                                // member's left edge.
                                g.drawLine(i - (d0.width/2),p0.y + (d0.height/2),i - (d0.width/2),P0.y);
                                g.drawLine(i - (d0.width/2),p0.y + (d0.height/2),p0.x,p0.y + (d0.height/2));
                            }
                        else if(((p0.y + (d0.height/2)) <= (P0.y + (d0.height/2))) && (((P0.y) - (p0.y + d0.height)) <= ((p0.x + d0.width)-(i))) && (p0.x > i))
                            {
                                // The member is above and fully right of i with the horizontal gap
                                // dominating, so the line leaves the right edge at P0.y+h/2.
                                g.drawLine(i,P0.y+(d0.height/2),p0.x + (d0.width/2),P0.y + (d0.height/2));
                                g.drawLine(p0.x + (d0.width/2),(p0.y + d0.height),p0.x + (d0.width/2),(P0.y + (d0.height/2)));
                            }
                        else if(((p0.x + (d0.width/2)) >= (i - (d0.width/2))) && ((p0.y - (j)) >= (p0.x - (i))) && (p0.y > (j)))
                            {
                                // The member is below and to the right with the vertical gap
                                // dominating, so a line rises at x=i-w/2 to the bottom edge j and
                                // joins the member's left edge.
                                g.drawLine(i - (d0.width/2),p0.y + (d0.height/2),i - (d0.width/2),(j));
                                g.drawLine(i - (d0.width/2),p0.y + (d0.height/2),p0.x,p0.y + (d0.height/2));
                            }
                        else if(((p0.y + (d0.height/2)) >= (j - (d0.width/2))) && ((p0.y - (j)) <= (p0.x - (i))) && (p0.x > i))
                            {
                                // The member is below and right of i. The first test compares
                                // against j minus half the member's width, not its height. The
                                // connector leaves the right edge at j-h/2 and rises from the
                                // member's top.
                                g.drawLine(i,j-(d0.height/2),p0.x + (d0.width/2),j - (d0.height/2));
                                g.drawLine(p0.x + (d0.width/2),(p0.y),p0.x + (d0.width/2),(j - (d0.height/2)));
                            }
                        else if(((p0.x + (d0.width/2)) <= (P0.x + (d0.width/2))) && ((p0.y - (j)) >= ((P0.x) - (p0.x))) && (p0.y > (j)))
                            {
                                // The member is below and to the left with the vertical gap
                                // dominating, so a line runs at x=P0.x+w/2 down to j and joins the
                                // member at x=p0.x.
                                g.drawLine(P0.x + (d0.width/2),p0.y + (d0.height/2),P0.x + (d0.width/2),(j));
                                g.drawLine(P0.x + (d0.width/2),p0.y + (d0.height/2),p0.x,p0.y + (d0.height/2));
                            }
                        else if(((p0.y + (d0.height/2)) >= (j - (d0.width/2))) && ((p0.y - (j)) <= (P0.x - (p0.x)))  && (p0.x < P0.x))
                            {
                                // The member is below and left of P0.x with the horizontal gap
                                // dominating, so the line leaves the left edge at j-h/2 and rises
                                // from the member's top.
                                g.drawLine(P0.x,j-(d0.height/2),p0.x + (d0.width/2),j - (d0.height/2));
                                g.drawLine(p0.x + (d0.width/2),(p0.y),p0.x + (d0.width/2),(j - (d0.height/2)));
                            }
                        else if((p0.y >= P0.y ) && ((p0.y + d0.height) <= j))
                            {//within
                                // The member lies within the box's vertical span; each of the
                                // three tests below is independent, so more than one can draw.
                                if((p0.x + d0.width) < P0.x )
                                    g.drawLine(p0.x + d0.width,p0.y + d0.height/2,P0.x,p0.y + d0.height/2);
                                // A member fully inside horizontally gets two lines, one from its
                                // top up to P0.y and one from its bottom down to j.
                                if((p0.x >= P0.x) && ((p0.x + d0.width) <= i))
                                    {
                                        //to top and bottom
                                        g.drawLine(p0.x + (d0.width/2),p0.y,p0.x + (d0.width/2),(P0.y));
                                        g.drawLine(p0.x + (d0.width/2),p0.y + d0.height,p0.x + (d0.width/2),j);
                                    }
                                // A member at or past the right edge gets a line from its left
                                // side back to i.
                                if(p0.x >= i)
                                    g.drawLine(p0.x,p0.y + d0.height/2,i,p0.y + d0.height/2);
                            }
                        else if(((p0.y + d0.height) > j) && ((p0.x) >= P0.x) && ((p0.x + d0.width) <= i))
                            g.drawLine(p0.x + (d0.width/2),p0.y,p0.x + (d0.width/2),(j));
                    }//end of for-loop
                    // This return keeps a grid from falling through to the shape painting below.
                    return;
                }//end of grid
            else if(mo.objType == 201)
                {
                    // row grid: horizontal bus through the middle of the container
                    MapContainerComponent mc = (MapContainerComponent)mo;
                    int loop;
                    g.setColor(Color.blue);
                    // The bus is a horizontal line through the container's vertical middle.
                    g.drawLine(P0.x,P0.y +(D0.height/2),P0.x+D0.width,P0.y + (D0.height/2));
                    Vector vec1 = mc.getSymbols();
                    loop = vec1.size();
                    MapSymbolComponent mo1;
                    Point p0 = null;
                    Dimension d0 = null;
		
                    for(int inx=0;inx < loop;inx++) {
                        mo1 = (MapSymbolComponent)vec1.elementAt(inx);
                        p0 = mo1.getP0();
                        d0 = mo1.getD0();
                        g.setColor(Color.blue);
                        // ident is the member's width, while len is the container's height, so
                        // P0.y+len/2 is the bus's y.
                        int ident = d0.width;
                        int len = D0.height;
                        // The three tests are not chained with else, so a member at exactly P0.x
                        // or at the right edge matches two of them and gets two connectors.
                        if( p0.x >= P0.x && p0.x <= (P0.x + D0.width))
                            g.drawLine(p0.x + ident/2,P0.y + len/2,p0.x + ident/2,p0.y);
                        if( p0.x <= P0.x)
                            {
                                // A member at or left of the box gets an L-shaped line, rising at
                                // half a member width inside the left end and turning to the
                                // member's centre.
                                g.drawLine(P0.x + ident/2,P0.y +(D0.height/2),P0.x + ident/2,p0.y+(d0.height/2));
                                g.drawLine(P0.x + ident/2,p0.y+(d0.height/2),p0.x + (ident/2),p0.y+(d0.height/2));
                            }
                        if( p0.x >= (P0.x +D0.width))
                            {
                                // A member at or past the right end gets the mirror-image L,
                                // turning to the member's left edge.
                                g.drawLine(P0.x + D0.width - (ident/2),P0.y +(D0.height/2),P0.x + D0.width - (ident/2),p0.y+(d0.height/2));
                                g.drawLine(P0.x + D0.width - (ident/2),p0.y+(d0.height/2),p0.x,p0.y +(d0.height/2));
                            }
                    }
                    return;
                }
            else if(mo.objType == 202)
                {
                    // column grid: vertical bus through the middle of the container
                    MapContainerComponent mc = (MapContainerComponent)mo;
                    int loop;	
                    g.setColor(Color.blue);	
                    // The bus is a vertical line through the container's horizontal middle.
                    g.drawLine(P0.x + D0.width/2,P0.y , P0.x + D0.width/2 ,P0.y + D0.height);
                    Vector vec1 = mc.getSymbols();
                    loop = vec1.size();
                    MapSymbolComponent mo1;
                    Point p0 = null;
                    Dimension d0 = null;
                    for(int inx=0;inx < loop;inx++) {
                        mo1 = (MapSymbolComponent)vec1.elementAt(inx);
                        p0 = mo1.getP0();
                        d0 = mo1.getD0();
                        g.setColor(Color.blue);
                        int ident = d0.width;
                        // len is the member's height and BHeight is the container's, so the end
                        // stubs sit half a member height inside the box.
                        int len = d0.height;
                        int BHeight = D0.height;
                        int BWidth = D0.width;
			
                        // A member whose centre row falls inside the box's vertical span gets one
                        // horizontal line from its left edge to the bus.
                        if((p0.y + len/2) >= P0.y && ((p0.y + len/2) <= (P0.y + BHeight)))
                            g.drawLine(p0.x,p0.y + len/2,P0.x + BWidth/2,p0.y + len/2);

                        else if( p0.y <= P0.y)
                            {
                                // A member above the box top gets a line from the bus across to
                                // its centre column at P0.y+len/2, then a line to its bottom edge.
                                g.drawLine( P0.x + BWidth/2, P0.y +len/2,
                                            p0.x + ident/2,P0.y + len/2);
                                g.drawLine( p0.x + ident/2,P0.y + len/2,
                                            p0.x + ident/2,p0.y + len);
                            }
                        else if( p0.y >= (P0.y + BHeight - len))
                            {
                                // A member starting at or below one member height above the bottom
                                // gets the mirror connector, ending at its top edge.
                                g.drawLine( P0.x + BWidth/2, P0.y + BHeight - len/2,
                                            p0.x + ident/2,P0.y + BHeight - len/2 );
                                g.drawLine( p0.x + ident/2,P0.y + BHeight - len/2,
                                            p0.x + ident/2,p0.y   );
                            }													     }
                    return;
                }


            // A container with any other object type paints nothing.
            return; 
        }
        // The shape codes are 1 rectangle, 2 ellipse, 3 rhombus, 4 triangle and 5 pentagon; any
        // other value draws nothing.
        if(shape == 2) {
            // ellipse
            g.setColor(Color.darkGray);
            // The ellipse shadow is shifted only along x, by 1 and 2 pixels.
            g.drawOval(P0.x+1, P0.y, D0.width, D0.height);
            g.drawOval(P0.x+2, P0.y, D0.width, D0.height);
            g.setColor(color);
            g.fillOval(P0.x,P0.y,D0.width,D0.height);
            g.setColor(Color.black);
            g.drawOval(P0.x,P0.y,D0.width,D0.height);
        } else if(shape == 3) {
            // rhombus
            int _x[];
            int _y[];					
            _x = new int[4];
            _y = new int[4];	

            // The vertices are the midpoints of the top, right, bottom and left sides, clockwise
            // from the top.
            _x[0] = P0.x+(D0.width/2);
            _x[1] = P0.x+D0.width;
            _x[2] = P0.x+(D0.width/2);
            _x[3] = P0.x;
            _y[0] = P0.y;
            _y[1] = P0.y+(D0.height/2);
            _y[2] = P0.y+D0.height;
            _y[3] = P0.y+(D0.height/2);

            g.setColor(Color.darkGray);
            // The shadow outlines reuse the y array and shift only x.
            g.drawPolygon(new int[]{_x[0]+1, _x[1]+1, _x[2]+1, _x[3]+1}, _y, 4);
            g.drawPolygon(new int[]{_x[0]+2, _x[1]+2, _x[2]+2, _x[3]+2}, _y, 4);
            g.setColor(color);
            g.fillPolygon(_x,_y,4);
            g.setColor(Color.black);
            g.drawPolygon(_x,_y,4);
        } else if(shape == 4) {
            // triangle
            int _x[];
            int _y[];					
            _x = new int[3];
            _y = new int[3];	

            // The triangle points downward, with vertices at top-left, top-right and
            // bottom-centre.
            _x[0] = P0.x;
            _y[0] = P0.y;
            _x[1] = P0.x+D0.width;
            _y[1] = P0.y;
            _x[2] = P0.x+(D0.width/2);
            _y[2] = P0.y+D0.height;

            g.setColor(Color.darkGray);
            // Only the right slanted edge gets a shadow.
            g.drawLine(_x[1]+1, _y[1], _x[2]+1, _y[2]);
            g.drawLine(_x[1]+2, _y[1], _x[2]+2, _y[2]);
            g.setColor(color);
            g.fillPolygon(_x,_y,3);
            g.setColor(Color.black);
            g.drawPolygon(_x,_y,3);			
        } else if(shape == 5) {
            // pentagon
            int _x[];
            int _y[];					
            _x = new int[5];
            _y = new int[5];	

            // The pentagon has a pointed top, with vertical sides running from the mid-height
            // points to the bottom corners.
            _x[0] = P0.x+(D0.width/2);
            _x[1] = P0.x+D0.width;
            _x[2] = P0.x+D0.width;
            _x[3] = P0.x;
            _x[4] = P0.x;
            _y[0] = P0.y;
            _y[1] = P0.y+(D0.height/2);
            _y[2] = P0.y+D0.height;
            _y[3] = P0.y+D0.height;
            _y[4] = P0.y+(D0.height/2);

            g.setColor(Color.darkGray);
            g.drawPolygon(new int[]{_x[0]+1,_x[1]+1,_x[2]+1,_x[3]+1,_x[4]+1}, _y, 5);
            g.drawPolygon(new int[]{_x[0]+2,_x[1]+2,_x[2]+2,_x[3]+2,_x[4]+2}, _y, 5);
            g.setColor(color);
            g.fillPolygon(_x,_y,5);
            g.setColor(Color.black);
            g.drawPolygon(_x,_y,5);			
        } else if(shape == 1) {
            // rectangle
            g.setColor(Color.darkGray);
            // The rectangle shadow is shifted diagonally, along both x and y.
            g.drawRect(P0.x+1, P0.y+1,D0.width,D0.height);
            g.drawRect(P0.x+2, P0.y+2,D0.width,D0.height);
            g.setColor(color);
            g.fillRect(P0.x,P0.y,D0.width,D0.height);
            g.setColor(Color.black);
            g.drawRect(P0.x,P0.y,D0.width,D0.height);
        }
    }

    /**
     * Scales the image into the symbol's box, then adds selection handles when asked.
     */
    public void paintIcon(Graphics g,MapSymbolComponent mo,Point p0,Dimension d0,
                          ImageObserver imgobserver,Image img,boolean showHandles)
    {
        if (img != null)
            {
                g.drawImage(img,p0.x,p0.y,d0.width,d0.height,imgobserver);
            }
        // Handles are drawn even when there is no image; grid containers return here and get no
        // handles.
        if (showHandles) {	
            // grid containers get no selection handles
            if( (mo instanceof MapContainerComponent) 
                && ((mo.objType == 200)||(mo.objType == 201)||(mo.objType == 202)) ) {
				
                return;
            }
            g.setColor(Color.black);
            // The handle side is a fifth of the height with a floor of 5: a height of 40 gives 8,
            // while a height of 20 gives 4, raised to 5.
            int hws = d0.height/5;
            if (hws < 5)
                hws = 5;
            // Each handle sits just outside its corner, touching the box diagonally.
            g.fillRect(p0.x-hws,p0.y-hws,hws,hws);
            g.fillRect(p0.x+d0.width,p0.y-hws,hws,hws);
            g.fillRect(p0.x-hws,p0.y+d0.height,hws,hws);
            g.fillRect(p0.x+d0.width,p0.y+d0.height,hws,hws);
        }

    }

    /**
     * Nothing is drawn unless both the text and the font are non-null.
     */
    public void paintLabelString(Graphics g,MapSymbolComponent mo,String s,Point p0,Font fo){
        if (s != null && fo != null)  {
            // Truncated text keeps MAX_LABEL_LENGTH characters plus three dots.
            if(s.length() > MapConstants.MAX_LABEL_LENGTH) {
                s = s.substring(0,MapConstants.MAX_LABEL_LENGTH)+"...";
            }
            // The width is measured with the Graphics' current font; fo is only null-checked and
            // is not set on g here.
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth(s);
            int h = fm.getHeight();
            int x,y;
            // The box is w+4 wide and starts at p0.x-w/2-1, so its centre lands at p0.x+1; p0 is
            // the label's top-centre.
            x = p0.x-(w/2) - 1;
            // The baseline sits a quarter of the font height above the box bottom: with h=16, it
            // falls at p0.y+12.
            y = p0.y+h-(h/4) ;
            g.setColor(Color.white);
            g.fillRect(x,p0.y,w+4,h-1);
            g.setColor(Color.black);
            g.drawRect(x,p0.y,w+4,h-1);
            // This rectangle is what downInObject tests for clicks on the label.
            mo.setLabelSize(new Rectangle(x,p0.y,w+4,h-1));
            g.drawString(s,x+3,y);
        }		
    }

    /**
     * The value shown is the symbol property named by the map's tooltip setting.
     */
    public String getToolTipText(MapSymbolComponent mo,int x, int y)
    {
        // Trimming lets surrounding spaces in the setting still match the name.
        String prop = BasicMap.getToolTipProperty().trim();
        String s = mo.getProperty(prop);
        if( prop.equals("status") )
            {
                // Status is stored as a number and mapped to a severity name; a value that is not
                // an integer makes Integer.parseInt throw NumberFormatException.
                return SeverityInfo.getInstance().getName( Integer.parseInt(s));
            }
        return s;

    }

    /**
     * A press counts as a hit if it falls in the symbol's hit rectangle or in the last painted
     * label rectangle.
     */
    public boolean downInObject(int xs,int ys,MapSymbolComponent mo)
	{
		Rectangle r = null ;
		// A symbol with no position or size is never hit.
		if( mo.getP0() == null || mo.getD0() == null)
			return false ;

		// object type 0 is only hit in its central quarter
		if(mo.getObjType() == 0) {
			// Type 0 is hit only in its central quarter; for a width of 40, this spans x offsets
			// 15 to 24 (offset 15, width 10).
			r = new Rectangle(mo.getP0().x + (mo.getD0().width * 3/8),mo.getP0().y + (mo.getD0().height * 3/8),(mo.getD0().width /4),(mo.getD0().height /4)); 
		} else {
			r = new Rectangle(mo.getP0().x,mo.getP0().y,mo.getD0().width,mo.getD0().height);
		}
		if(r.contains(xs,ys) ) {
			return true;
		}
		// The label rectangle comes from the last paintLabelString call on this symbol.
		if( mo.getLabelSize().contains(xs,ys))
			return true ;

		return false ;
	 }

	
}

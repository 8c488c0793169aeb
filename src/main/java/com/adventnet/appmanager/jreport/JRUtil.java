/*
 * Builds JasperReports design elements (styles, static and dynamic text boxes, lines, images and
 * expressions) that callers place into report bands. The style builder picks the PDF font name,
 * encoding and embedding from the current user's language, so a style carries the PDF font of the
 * user it was made for. The text factories share one layout convention: opaque mode, fixed
 * position relative to the band top, and stretching with the element group. A null font, color or
 * alignment leaves the library default. addPageNumber composes the text factories into a page
 * counter, and drawTableBorder adds JRDesignLine elements directly to a band.
 */
package com.adventnet.appmanager.jreport;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.PureUtils;

import java.awt.Color;
import java.io.File;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.LineDirectionEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.PositionTypeEnum;
import net.sf.jasperreports.engine.type.ScaleImageEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.type.TextAdjustEnum;
import net.sf.jasperreports.engine.type.VerticalTextAlignEnum;

public class JRUtil {

	/**
	 * These fields are public and non-final, so any caller can change these shared layout sizes
	 * for every later reader.
	 */
	public static int columnWidth = 130;
	public static int columnSpacing = 5;
	public static int groupPad = 5;

	/**
	 * Creates a named style with the given font family, size and weight; isDefault marks it as the
	 * report's default style. A null or unlisted user language leaves the PDF font, encoding and
	 * embedding unset.
	 */
	public static JRDesignStyle getJRDesignReportFont(String name,
			String fontName, int size, boolean bold, boolean isDefault) {
		JRDesignStyle font = new JRDesignStyle();
		font.setName(name);
		font.setDefault(isDefault);
		font.setFontName(fontName);
		font.setFontSize((float) size);
		font.setBold(bold);
        String userLocale=UserUtil.getUserLanguage();
        if(userLocale!=null)
        {
            // English uses a standard PDF font that is not embedded, with Cp1252 encoding.
            if(userLocale.equals("en_US"))
            {
                font.setPdfFontName("Helvetica");
                font.setPdfEncoding("Cp1252");
                font.setPdfEmbedded(false);   
            }
            else if("zh_CN".equals(userLocale) || "zh_TW".equals(userLocale))
            {
              // Chinese points to a TrueType file under Constants.FONT_FILE_PATH with Identity-H
              // encoding; if building that path throws, the catch falls back to a named CJK font
              // and encoding.
              try
              {
                String cjkFontFileName = "wqy-zenhei.ttf";
                String fontPath = Constants.FONT_FILE_PATH + File.separator + cjkFontFileName;
                font.setPdfFontName(fontPath);
                font.setPdfEncoding("Identity-H");
              }
              catch(Exception e)
              {
                AMLog.debug("Error Occurred While setting chinese font. Error : " + e.getMessage());
                font.setPdfFontName("STSong-Light");
                font.setPdfEncoding("UniGB-UCS2-H");
              }
              // Embedding is set for both Chinese outcomes, including the fallback.
              font.setPdfEmbedded(true);
            }
            else if("ja_JP".equals(userLocale))
            {
                // Japanese and Korean use named CJK fonts with UCS2 encodings and are embedded.
                font.setPdfFontName("HeiseiKakuGo-W5");
                font.setPdfEncoding("UniJIS-UCS2-H");
                font.setPdfEmbedded(true);
            }
            else if("ko_KR".equals(userLocale))
            {
                font.setPdfFontName("HYSMyeongJo-Medium");
                font.setPdfEncoding("UniKS-UCS2-H");
                font.setPdfEmbedded(true);
            }
            else if("ru_RU".equals(userLocale))
            {
                // Russian loads a font file from webclient/common/fonts under PureUtils.rootDir,
                // with the Cyrillic Cp1251 encoding.
                String dir = PureUtils.rootDir + "webclient" + File.separator + "common" + File.separator + "fonts" + File.separator + "RobotoSlab-Regular.ttf";
                font.setPdfFontName(dir);
                font.setPdfEncoding("Cp1251");
                font.setPdfEmbedded(true);
            }
        }
		return font;
	}

	/**
	 * Places a fixed label at an absolute position in its band. ELEMENT_GROUP_HEIGHT lets the
	 * label grow with taller neighbours in its group, so cells in a row stay the same height.
	 */
	public static JRDesignStaticText getJRDesignStaticText(String text, int x,
			int y, int width, int height, JRDesignStyle font, Color backColor,
			Color foreColor, HorizontalTextAlignEnum hAlign,
			VerticalTextAlignEnum vAlign) {
		JRDesignStaticText txt = new JRDesignStaticText();
		txt.setX(x);
		txt.setY(y);
		txt.setWidth(width);
		txt.setHeight(height);
		txt.setMode(ModeEnum.OPAQUE);
		txt.setPositionType(PositionTypeEnum.FIX_RELATIVE_TO_TOP);
		txt.setStretchType(StretchTypeEnum.ELEMENT_GROUP_HEIGHT);
		if (foreColor != null) {
			txt.setForecolor(foreColor);
		}
		if (backColor != null) {
			txt.setBackcolor(backColor);
		}
		txt.setText(text);
		if (font != null)
			txt.setStyle(font);
		if (hAlign != null)
			txt.setHorizontalTextAlign(hAlign);
		if (vAlign != null)
			txt.setVerticalTextAlign(vAlign);
		return txt;
	}

	/**
	 * This short form always stretches with the element group.
	 */
	public static JRDesignTextField getJRDesignTextField(int x, int y,
			int width, int height, JRDesignStyle font, Color backColor,
			Color foreColor, HorizontalTextAlignEnum hAlign,
			VerticalTextAlignEnum vAlign) {
		return getJRDesignTextField(x, y, width, height, font, backColor,
				foreColor, hAlign, vAlign, true);
	}

	/**
	 * BlankWhenNull prints nothing for a null expression value, and STRETCH_HEIGHT lets the field
	 * grow for long text. When isStrech is false, the stretch type stays at the library default.
	 */
	public static JRDesignTextField getJRDesignTextField(int x, int y,
			int width, int height, JRDesignStyle font, Color backColor,
			Color foreColor, HorizontalTextAlignEnum hAlign,
			VerticalTextAlignEnum vAlign, boolean isStrech) {
		JRDesignTextField textField = new JRDesignTextField();
		textField.setBlankWhenNull(true);
		textField.setX(x);
		textField.setY(y);
		textField.setWidth(width);
		textField.setHeight(height);
		textField.setMode(ModeEnum.OPAQUE);
		textField.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
		if (isStrech)
			textField.setStretchType(StretchTypeEnum.ELEMENT_GROUP_HEIGHT);
		textField.setPositionType(PositionTypeEnum.FIX_RELATIVE_TO_TOP);
		if (font != null)
			textField.setStyle(font);
		if (hAlign != null)
			textField.setHorizontalTextAlign(hAlign);
		if (vAlign != null)
			textField.setVerticalTextAlign(vAlign);
		if (backColor != null)
			textField.setBackcolor(backColor);
		if (foreColor != null)
			textField.setForecolor(foreColor);
		return textField;
	}

	/**
	 * Writes "N of M" starting at the band's horizontal centre: the page number at width/2, " of "
	 * at width/2 + 20, and the total at width/2 + 40, all at y 4 and 20 high. For example, width
	 * 500 places them at x 250, 270 and 290. Both number fields use the same expression text; only
	 * their evaluation time differs.
	 */
	public static void addPageNumber(JRDesignBand band, int width,
			JRDesignStyle font) {
		JRDesignExpression exp = new JRDesignExpression();
		exp.setText("$V{PAGE_NUMBER}+\"\"");
		JRDesignTextField txtField = JRUtil.getJRDesignTextField(
				width / 2, 4, 20, 20, font, null, null,
				HorizontalTextAlignEnum.LEFT, VerticalTextAlignEnum.MIDDLE);
		// NOW evaluates while this page is filled, giving the current page number.
		txtField.setEvaluationTime(EvaluationTimeEnum.NOW);
		txtField.setExpression(exp);
		band.addElement(txtField);
		JRDesignStaticText txt = JRUtil.getJRDesignStaticText(" of ",width/2 + 20, 4, 20, 20, font, null, Color.BLACK,
				HorizontalTextAlignEnum.CENTER   , VerticalTextAlignEnum.MIDDLE);		
		band.addElement(txt);
		// Total page count, evaluated once the whole report is filled
		exp = new JRDesignExpression();
		exp.setText("$V{PAGE_NUMBER}+\"\"");
		txtField = JRUtil.getJRDesignTextField((width / 2) + 40, 4, 40,
				20, font, null, null, HorizontalTextAlignEnum.RIGHT,
				VerticalTextAlignEnum.MIDDLE);
		txtField.setEvaluationTime(EvaluationTimeEnum.REPORT);
		txtField.setExpression(exp);
		band.addElement(txtField);
	}

	/**
	 * Draws a rectangle as four lines: the top and bottom edges are zero-height lines of width
	 * endx - startx, and the left and right edges are zero-width lines of height endy - starty.
	 * For example, (10,20) to (110,70) gives 100-wide lines at y 20 and 70 and 50-high lines at x
	 * 10 and 110. endx must be at least startx, and endy at least starty, for the sizes to be
	 * non-negative.
	 */
	public static void drawTableBorder(JRDesignBand band, int startx,
			int starty, int endx, int endy, Color borderColor) {
		// Prints the coordinates to standard output on every call.
		System.out.println("startx " + startx + " starty " + starty
				+ "  endx " + endx + " endy" + endy);
		JRDesignLine line = new JRDesignLine();
		if (borderColor != null) {
			line.setBackcolor(borderColor);
			line.setForecolor(borderColor);
		}

		line.setMode(ModeEnum.OPAQUE);
		line.setDirection(LineDirectionEnum.BOTTOM_UP);
		// FLOAT lets each line move down when elements above it stretch.
		line.setPositionType(PositionTypeEnum.FLOAT);
		line.setX(startx);
		line.setY(starty);
		line.setHeight(0);
		line.setWidth(endx - startx);
		band.addElement(line);

		line = new JRDesignLine();
		if (borderColor != null) {
			line.setBackcolor(borderColor);
			line.setForecolor(borderColor);
		}

		line.setMode(ModeEnum.OPAQUE);
		line.setPositionType(PositionTypeEnum.FLOAT);
		line.setDirection(LineDirectionEnum.BOTTOM_UP);
		line.setX(startx);
		line.setY(endy);
		line.setHeight(0);
		line.setWidth(endx - startx);
		band.addElement(line);

		line = new JRDesignLine();
		if (borderColor != null) {
			line.setForecolor(borderColor);
			line.setBackcolor(borderColor);
		}

		line.setMode(ModeEnum.OPAQUE);
		line.setPositionType(PositionTypeEnum.FLOAT);
		line.setDirection(LineDirectionEnum.TOP_DOWN);
		line.setX(startx);
		line.setY(starty);
		line.setHeight(endy - starty);
		line.setWidth(0);
		band.addElement(line);

		line = new JRDesignLine();
		if (borderColor != null) {
			line.setForecolor(borderColor);
			line.setBackcolor(borderColor);
		}

		line.setMode(ModeEnum.OPAQUE);
		line.setPositionType(PositionTypeEnum.FLOAT);
		line.setDirection(LineDirectionEnum.TOP_DOWN);
		line.setX(endx);
		line.setY(starty);
		line.setHeight(endy - starty);
		line.setWidth(0);
		band.addElement(line);
	}

	/**
	 * Unlike drawTableBorder, this sets no mode or position type, and passes both colors on as
	 * given, null included.
	 */
	public static JRDesignLine getJRDesignLine(int x, int y, int width,
			int height, Color backcolor, Color forecolor) {
		JRDesignLine line = new JRDesignLine();
		line.setX(x);
		line.setY(y);
		line.setWidth(width);
		line.setHeight(height);
		line.setDirection(LineDirectionEnum.TOP_DOWN);
		line.setBackcolor(backcolor);
		line.setForecolor(forecolor);
		return line;
	}

	public static JRDesignExpression getJRDesignExpression(String expr) {
		JRDesignExpression expression = new JRDesignExpression();
		expression.setText(expr);
		return expression;
	}

	/**
	 * A JasperPrint is created here only to supply its default style provider to the image
	 * constructor.
	 */
	public static JRDesignImage getJRDesignImage(int x, int y, int width,
			int height, boolean scale) {
		JasperPrint jasperPrint = new JasperPrint();
		JRDesignImage image = new JRDesignImage(
				jasperPrint.getDefaultStyleProvider());

		image.setX(x);
		image.setY(y);
		image.setWidth(width);
		image.setHeight(height);
		// When scale is true, the image is clipped to its box; when false, the library's scale
		// default applies.
		if (scale)
			image.setScaleImage(ScaleImageEnum.CLIP);
		return image;
	}
}

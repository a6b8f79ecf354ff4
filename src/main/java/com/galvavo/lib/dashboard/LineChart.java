/*
 * Plots a rolling series of numbers as a blue polyline over a light grey grid, with the title on
 * top and the min and max values labelled at the left axis. addValue keeps at most capacity
 * values, dropping the oldest first, and may raise max. Every change to the values or to max
 * triggers a repaint, and paintComponent recomputes the whole layout from the current size each
 * time. Values are scaled linearly between min and max onto the plot area, and sample i always
 * lands at the same x offset, so the line grows from left to right until the window is full. A
 * main method runs a demo that feeds a fixed sequence.
 */
package com.galvavo.lib.dashboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class LineChart extends JPanel {

  /**
   * Holds Double objects in arrival order; index 0 is the oldest and is drawn at the left edge.
   */
  private Vector values = new Vector();

  private String title = "";
  private String format = "";
  private double min = 0;
  private double max;
  /**
   * Number of slots the x axis is divided into, and also the limit on stored values.
   */
  private int capacity;

  public LineChart(String title, String format, double min, double max, int capacity) {
    super();
    this.title = title;
    this.format = format;
    this.min = min;
    this.max = max;
    this.capacity = capacity;
  }

  public void setMax(double max) {
    this.max = max;
	this.repaint();
  }

  public void addValue(double value) {
    // Evicting before adding keeps the size at capacity once full, so the line then scrolls left
    // by one sample per call.
    if(values.size() >= capacity)
      values.remove(0);
    values.addElement(new Double(value));
    // Max grows by a single step of 5, so a value far above it still lands above the top: with max
    // 5, adding 12 gives max 10.
    if(value > max)
      max += 5;
    this.repaint();
  }

  public void paintComponent(Graphics graphics) {
    Font oldFont = graphics.getFont();
    int width = this.getWidth();
    int height = this.getHeight();
    int startX = 0;
    // The plot area has a 40 pixel margin on the left, right and top, and the x axis lies 20
    // pixels above the bottom edge.
    final int innerMargin = 40;
    final int descriptionHeight = 20;
    int startY = 0;
    int endX = startX + width;
    int endY = startY + height;;
    int centerX = width / 2;
    Graphics2D graphics2D = (Graphics2D) graphics;
    graphics2D.setColor(this.getBackground());
    graphics2D.fillRect(0, 0, width, height);
    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The title font scales with the panel height and is bold up to 16 points: a 280 pixel panel
    // gives 17 point plain.
    int fontHeight = height / 16;
    graphics2D.setFont(Font.decode(this.getFont().getFontName() + (fontHeight > 16 ? "-plain-" : "-bold-") + fontHeight));
    FontMetrics fontMetricsBase = graphics2D.getFontMetrics();
    graphics2D.setColor(Color.BLACK);
    String title = this.title;
    graphics2D.drawString(title, centerX - fontMetricsBase.stringWidth(title) / 2, startY + descriptionHeight);
    graphics2D.setStroke(new BasicStroke(3));
    graphics2D.setColor(Color.BLACK);
    graphics2D.drawLine(startX + innerMargin, endY - descriptionHeight, endX - innerMargin, endY - descriptionHeight);
    graphics2D.setColor(Color.LIGHT_GRAY);
    graphics2D.setStroke(new BasicStroke(1));
    // Pixels per unit of value: at height 280 with range 0 to 5, (260 - 40) / 5 gives 44.
    double scalefactor = (endY - descriptionHeight - (startY + innerMargin)) / (this.max - this.min);
    // For wider ranges the grid step becomes 10 units (range above 10 and below 100) or 100 units
    // (range below 1000), so grid lines are not crammed together.
    if(this.max - this.min > 10) {
      if(this.max - this.min < 100)
        scalefactor *= 10;
      else if(this.max - this.min < 1000)
        scalefactor *= 100;
    }
    // Horizontal grid lines; without a positive step the loop would never reach the top
    if(scalefactor > 0) {
      // Draws a line at each step above the axis while it stays inside the top margin; with 44
      // pixels that gives 5 lines, the last at y 40.
      for(int i = 1; endY - descriptionHeight - (int)(scalefactor * i + 0.5) >= startY + innerMargin; i++) {
        graphics2D.drawLine(startX + innerMargin, endY - descriptionHeight - (int)(scalefactor * i + 0.5),
                                          endX - innerMargin, endY - descriptionHeight - (int)(scalefactor * i + 0.5));
      }
    }
    // Plot the measurement values
    int lastX = startX + innerMargin;
    // The line starts at the left end of the x axis, so the first segment rises from there to the
    // first value.
    int lastY = endY - descriptionHeight;
    graphics2D.setStroke(new BasicStroke(3));
    graphics2D.setColor(Color.BLUE);
    for(int i = 0; i < this.values.size(); i++) {
      double val = ((Double)this.values.elementAt(i)).doubleValue();
      // X steps split the plot width into capacity slots using integer division: width 400 and
      // capacity 20 give 16 pixels per sample.
      int nextX =  innerMargin + startX
                   +
                   i * (endX - startX - innerMargin * 2) / capacity;
	  int newY;
      try {
            // Maps val linearly so min sits on the x axis and max at the top margin; value 3 in 0
            // to 5 gives -220 * 0.6 + 0.5 = -131.5, which the cast truncates to -131, so y is 129.
            newY =  endY - descriptionHeight
                   +
                   (int)((startY + innerMargin - (endY - descriptionHeight))
                         *
                         ((val - this.min) / (this.max - this.min)) + 0.5);
      } catch (Exception e) {
      // If the computation throws, the point is placed on the x axis.
      newY = endY - descriptionHeight;
	}
      // Each segment is drawn one pixel above its computed points.
      graphics2D.drawLine(lastX, lastY-1,
                          nextX,  newY-1);
      lastX = nextX;
      lastY = newY;
    }
    // Draw the vertical axis
    graphics2D.setStroke(new BasicStroke(3));
    graphics2D.setColor(Color.BLACK);
    graphics2D.drawLine(startX + innerMargin, endY - descriptionHeight,
                                      startX + innerMargin, startY + innerMargin);
    // Draw the vertical labels
    graphics2D.setFont(oldFont);
    fontMetricsBase = graphics2D.getFontMetrics();
    // Format is a DecimalFormat pattern used for both labels; the max label sits at the top
    // margin, right-aligned 3 pixels left of the axis and centred vertically by half the ascent.
    String s = new DecimalFormat(format).format(this.max);
    // Position the string so that the *right* end is just left of the axis.
    graphics2D.drawString(s, startX + innerMargin - 3 - fontMetricsBase.stringWidth(s), startY + innerMargin + fontMetricsBase.getAscent() / 2);
    // The min label sits level with the x axis and is aligned the same way as the max label.
    s = new DecimalFormat(format).format(this.min);
    // Position the string so that the *right* end is just left of the axis.
    graphics2D.drawString(
                                      s,
                                      startX + innerMargin - 3 - fontMetricsBase.stringWidth(s),
                                      endY - descriptionHeight + fontMetricsBase.getAscent() / 2
                         );
  }

  public static void main(String[] args) {
    // Demo: applies the platform look and feel, printing and otherwise ignoring any failure, then
    // shows a 400 by 280 frame.
    String systemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();

    try {
      UIManager.setLookAndFeel(systemLookAndFeelClassName);
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }

    JFrame simpleLineFrame = new JFrame();
    simpleLineFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    simpleLineFrame.setSize(400, 280);
    simpleLineFrame.setLocation(200,200);
    // Range 0 to 5 with 20 slots, and the pattern "#" makes the axis labels whole numbers.
    LineChart linePanel = new LineChart("Prozesse in Bearbeitung", "#", 0, 5, 20);
    simpleLineFrame.getContentPane().add(linePanel);
    simpleLineFrame.setVisible(true);

    // Feeds the same 30 values three times at 100 ms intervals; after the first 20 the window is
    // full and each add drops the oldest value. None of the values exceeds 5, so max stays 5.
    for(int i = 0; i < 3; i++) {
      try {
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(3);
        Thread.sleep(100);
        linePanel.addValue(2);
        Thread.sleep(100);
        linePanel.addValue(2);
        Thread.sleep(100);
        linePanel.addValue(3);
        Thread.sleep(100);
        linePanel.addValue(4);
        Thread.sleep(100);
        linePanel.addValue(5);
        Thread.sleep(100);
        linePanel.addValue(3);
        Thread.sleep(100);
        linePanel.addValue(3);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
        linePanel.addValue(2);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
        linePanel.addValue(2);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
        linePanel.addValue(0);
        Thread.sleep(100);
        linePanel.addValue(1);
        Thread.sleep(100);
      }
      catch(InterruptedException exception) {
        exception.printStackTrace();
      }
    }
  }

}

package com.galvavo.lib.swing;

import com.galvavo.libsi.IProgressInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog implements IProgressInfo
{
   private JProgressBar progressBar;
   private int maximum;

   /** Creates a progress dialog using the provided values.
    * @param owner The dialogue's owner.
    * @param title The message to display in the dialogue box.
    * @param minimum The minimum value for the position indicator of the embedded progress bar.
    * @param maximum The maximum value for the position indicator of the embedded progress bar.
    */
   public ProgressDialog(JFrame owner, String title, int minimum, int maximum)
   {
      super(owner, title, false);
      this.maximum = maximum;
      setUndecorated(true);
      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()));
      contentPane.setBackground(new Color(0xFC, 0xFC, 0xFC));
      JLabel label = new JLabel(title);
      contentPane.add(label, BorderLayout.NORTH);
      this.progressBar = new JProgressBar(minimum, maximum);
      contentPane.add(progressBar, BorderLayout.CENTER);
      content.add(contentPane, BorderLayout.CENTER);
      pack();
      progressBar.setValue(0);
      progressBar.setIndeterminate(true);
      try { toFront(); } catch (SecurityException e) { }
      if (owner != null) {
         this.setLocationRelativeTo(owner);
      }
   }

   /**
    * Gets the current position indicator value for the progress bar.
    *
    * @return the current position indicator value for the progress bar.
    */
   public int getValue()
   {
      return this.progressBar.getValue();
   }

   /**
    * Sets the position indicator for the progress bar to the specified number.
    *
    * @param n The new integer value for the progress bar's position indicator.
    */
   @Override
   public void setValue(int n)
   {
      this.progressBar.setIndeterminate(false);
      this.progressBar.setValue(n);
   }

   public int getMaximum()
   {
      return this.maximum;
   }

   public void setMaximum(int n)
   {
      this.maximum = n;
      progressBar.setMaximum(n);
   }

   @Override
   public void dispose()
   {
      super.dispose();
   }

   /**
    * Increments the value indicated by the progress bar by one.
    */
   public void setNextValue() {
      int n = progressBar.getValue() + 1;
      setValue(n);
   }
}

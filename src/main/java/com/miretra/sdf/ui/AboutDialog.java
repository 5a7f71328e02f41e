/*
 * Shows a fixed-size About box: a splash image with two bold text lines placed over its right
 * side, built once in the constructor and disposed when closed. A standalone main opens it on the
 * event thread with a throwaway frame as its owner.
 */
package com.miretra.sdf.ui;

public class AboutDialog extends javax.swing.JDialog
{
  private static final long serialVersionUID = 1757467170251739290L;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  public AboutDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()// GEN-BEGIN:initComponents
  {
    jLabel2 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    jLabel1 = new javax.swing.JLabel();

    // GridBag gives the image columns 0 and 1 and rows 0 to 3, while both text labels sit in
    // column 1, rows 0 and 1, inside the image's span, so the text overlaps the picture.
    getContentPane().setLayout(new java.awt.GridBagLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("About");
    setAlwaysOnTop(true);
    setBackground(new java.awt.Color(108, 206, 227));
    setForeground(new java.awt.Color(108, 206, 227));
    // The dialog ends up modal whatever value was passed to the constructor, because this runs
    // after the super call.
    setModal(true);
    setResizable(false);
    getAccessibleContext().setAccessibleParent(null);
    jLabel2.setBackground(new java.awt.Color(186, 206, 227));
    jLabel2.setFont(new java.awt.Font("Dialog", 1, 18));
    jLabel2.setText("SDF Monitoring and");
    jLabel2.setFocusable(false);
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    // Both text lines are anchored EAST with a 50-pixel right inset, so they end at the same
    // distance from the right edge; the extra top inset of 30 on the first line pushes the pair
    // down from the top.
    gridBagConstraints1.insets = new java.awt.Insets(30, 0, 0, 50);
    getContentPane().add(jLabel2, gridBagConstraints1);
    jLabel3.setFont(new java.awt.Font("Dialog", 1, 18));
    jLabel3.setText("Deployment Interface");
    jLabel3.setFocusable(false);
    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 50);
    getContentPane().add(jLabel3, gridBagConstraints2);
    jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel1
      .setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/miretra/sdf/ui/images/splashImage2.gif")));
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.gridwidth = 2;
    gridBagConstraints3.gridheight = 4;
    getContentPane().add(jLabel1, gridBagConstraints3);
    // pack sizes the window to the preferred sizes of the image and labels, and
    // setResizable(false) keeps it at that size.
    pack();
  }// GEN-END:initComponents

  /**
   * @param args
   *          the command line arguments
   */
  public static void main(String args[])
  {
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        // The new JFrame is never shown; it only serves as the dialog's owner.
        new AboutDialog(new javax.swing.JFrame(), true).setVisible(true);
      }
    });
  }
}

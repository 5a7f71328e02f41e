/*
 * Picks each tree cell's icon from the type of the user object held by its DefaultMutableTreeNode.
 * The superclass first sets the text, selection colours and default icon, and then a recognised
 * data type replaces only the icon. The six icons are handed in once at construction and reused
 * for every cell, so the renderer holds no state per node.
 */
package com.miretra.sdf.ui;

import com.miretra.sdf.context.ContextStoreData;
import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.ioComponents.IOModeData;
import com.miretra.sdf.loadbalancer.LoadBalancerData;
import com.miretra.sdf.manager.ManagerData;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of a manager tree with the icon of the component each node holds. Group labels
 * and placeholders keep the default icons.
 */
public class ManagerTreeRenderer extends DefaultTreeCellRenderer
{
  private static final long serialVersionUID = 1L;

  /**
   * If any icon given to the constructor is null, nodes of that type keep the default icon,
   * because a null icon is never passed to setIcon.
   */
  private Icon serverIcon;
  private Icon networkIcon;
  private Icon ioModeIcon;
  private Icon offlineIoModeIcon;
  private Icon balancerIcon;
  private Icon storeIcon;

  public ManagerTreeRenderer(Icon serverIcon, Icon networkIcon, Icon ioModeIcon, Icon offlineIoModeIcon,
                             Icon balancerIcon, Icon storeIcon)
  {
    this.serverIcon = serverIcon;
    this.networkIcon = networkIcon;
    this.ioModeIcon = ioModeIcon;
    this.offlineIoModeIcon = offlineIoModeIcon;
    this.balancerIcon = balancerIcon;
    this.storeIcon = storeIcon;
  }

  public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                         boolean leaf, int row, boolean hasFocus)
  {
    // This call must come first: it resets the label text, colours and leaf or folder icon for
    // this cell, and setIcon below then overrides only the icon.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    // Every node in the tree must be a DefaultMutableTreeNode; any other TreeNode makes this cast
    // throw ClassCastException.
    Object udata = ((DefaultMutableTreeNode) value).getUserObject();
    Icon icon = null;
    // The first matching type wins; any other user object, such as a plain String label, leaves
    // icon null.
    if (udata instanceof ManagerData)
    {
      icon = serverIcon;
    } else if (udata instanceof AgentNetworkData)
    {
      icon = networkIcon;
    } else if (udata instanceof IOModeData)
    {
      // An I/O mode with networks it cannot reach gets the offline icon.
      icon = ((IOModeData) udata).hasOfflineNetworks() ? offlineIoModeIcon : ioModeIcon;
    } else if (udata instanceof LoadBalancerData)
    {
      icon = balancerIcon;
    } else if (udata instanceof ContextStoreData)
    {
      icon = storeIcon;
    }
    // Leaving icon null keeps the leaf, open or closed icon that the superclass chose.
    if (icon != null)
    {
      setIcon(icon);
    }
    // The same label instance is returned for every cell, so each call must set its icon again or
    // it keeps the previous cell's icon.
    return this;
  }
}

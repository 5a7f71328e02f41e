/*
 * Draws a diagram of manager buttons on a panel with no layout manager. Each button is keyed both
 * by its manager object (a ManagerData or a URL string) in one table and by the text after the
 * last '/' of its URL in another. Every add, update or remove marks the links stale, and the next
 * paint rebuilds them. The rebuild matches each ManagerData's remote network URLs against the name
 * table, sets icons and tooltips, and draws green lines with two arrowheads per link. Buttons can
 * be dragged, and clicking one asks the top-level MainView to display that manager.
 */
package com.miretra.sdf.ui;

import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.manager.ManagerData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

/**
 * This is a graphics view panel of Manager components
 */
public class ManagersViewPanel extends JPanel
{
	private static final long serialVersionUID = 5422478753811828638L;

	
	public static final String TOOLTIP_OK="This manager is working properly"; //$NON-NLS-1$
	public static final String TOOLTIP_OFFLINE="This manager is not available: "; //$NON-NLS-1$
	/**
	 * rebuildLinks appends the unmatched network URLs to this text, separated by commas.
	 */
	public static final String TOOLTIP_UNKNOWN="Some of this manager's remote agent networks aren't in the diagram:"; //$NON-NLS-1$
	public static final String TOOLTIP_DEGRADED="This manager can not reach all of its remote agent networks"; //$NON-NLS-1$

	/**
	 * The angle offset used to draw the IO mode arrows. The number is 30 degrees in radians.
	 */
	private static final double DELTA_ANGLE_ARROW = Math.PI / 6.0;

	/**
	 * The length of the arrows used to connect managers in the graph
	 */
	private static final int ARROW_LENGTH = 20;

	/**
	 * Location used by the addServer overloads that take no coordinates.
	 */
	private static final int DEFAULT_X = 10;
	
	private static final int DEFAULT_Y = 10;

	/**
	 * We ideally could obtain the following values from the rectangle but there
	 * is an offset produced by unknown reasons. The offsets are used to draw more accurate arrow heads. 
	 */
	private static final int DELTA_X_START = -20;
	
	private static final int DELTA_Y_START = -20;
	
	private static final int DELTA_X_END = 20;
	
	private static final int DELTA_Y_END = 20;
	
	/**
	 * The manager url's and the associated manager buttons.
	 */
	private Hashtable<Object, JButton> managers = new Hashtable<Object, JButton>();
	
	/**
	 * All the buttons (managers and agent networks) indexed by name.
	 */
	private Hashtable<String, JButton> buttonhash = new Hashtable<String, JButton>();
	
	private ImageIcon managericon;

	private ImageIcon offlinemanagericon;
	
	private ImageIcon degradedmanagericon;
	
	private ImageIcon warningmanagericon;
	
	/**
	 * A temporary rectangle used during the moving of server icons.
	 */
	private Rectangle tempRect = new Rectangle();
	
	/**
	 * Maps each ManagerData button to the buttons of its remote networks; filled only by
	 * rebuildLinks.
	 */
	private Hashtable<JButton,Vector<JButton>> links = new Hashtable<JButton, Vector<JButton>>();
	
	/**
	 * Set by every change to the tables and cleared at the end of rebuildLinks, so links are
	 * recomputed at most once per paint.
	 */
	private boolean needsrebuild = true;

	public Collection<JButton> getManagersButtons() 
	{
		return managers.values();
	}
	
	public Enumeration<Object> getManagers() 
	{
		return managers.keys();
	}
	
	public JButton getButton(Object e) 
	{
		return managers.get(e);
	}
	
	protected void paintComponent(Graphics g)
	{
		// The rebuild runs before painting so the links and the icons it sets are current for this
		// frame.
		if(needsrebuild) rebuildLinks();
		super.paintComponent(g);
		drawLinks(g);
	}
	
	private void drawLinks(Graphics g)
	{
		Enumeration<JButton> enumeration = links.keys();
		Rectangle rect = new Rectangle();
		int startx, endx, starty, endy;
		// start
		g.setColor(Color.GREEN);
		while (enumeration.hasMoreElements())
		{
			JButton from = enumeration.nextElement();
			from.getBounds(rect);
			// Example: a source at x=100, width 60 gives startx=100+30-20=110; a target at x=300,
			// width 60 gives endx=300+30+20=350.
			startx = rect.x + rect.width / 2 + DELTA_X_START;
			starty = rect.y + rect.height / 2 + DELTA_Y_START;
			for (JButton to : links.get(from))
			{
				to.getBounds(rect);
				// end
				endx = rect.x + rect.width / 2 + DELTA_X_END;
				endy = rect.y + rect.height / 2 + DELTA_Y_END;
				g.drawLine(startx, starty, endx, endy);
				// A zero-length line has no direction, so no arrowheads are drawn.
				if ((startx != endx) || (starty != endy))
				{
					drawArrows(g, startx, starty, endx, endy);
				}
			}
		}
	}

	/**
	 * Draws two arrowheads, at one third and two thirds of the line, each opening back toward the
	 * start so they point at the target.
	 */
	private void drawArrows(Graphics g, int startx, int starty, int endx, int endy)
    {
		double angle = 0;
		double dx = endx - startx;
		double dy = endy - starty;
		// atan only covers -pi/2 to pi/2, so pi is added when dx is negative; dx of zero is
		// handled apart to avoid dividing by zero. Example: dx=240, dy=0 gives angle 0, arrowangle
		// pi, and strokes at pi plus or minus 30 degrees.
		if (dx > 0)
			angle = Math.atan (dy / dx);
		else if (dx < 0)
			angle = Math.atan (dy / dx) + Math.PI;
		else if (dy < 0)
			angle = -Math.PI / 2;
		else
			angle = Math.PI / 2;
		// angle for the arrow
		double arrowangle = angle + Math.PI;
		// coordinates for the first arrow, a third of the way along the line
		int x1 = startx + (endx - startx) / 3;
		// Integer division truncates toward zero, so the heads can sit a pixel off the exact
		// third.
		int y1 = starty + (endy - starty) / 3;
		// draw the two lines of the first arrow head.
		drawArrow(g, x1, y1, arrowangle + DELTA_ANGLE_ARROW);
		drawArrow(g, x1, y1, arrowangle - DELTA_ANGLE_ARROW);
		// coordinates for the second arrow, two thirds of the way along the line
		x1 = startx + 2 * (endx - startx) / 3;
		y1 = starty + 2 * (endy - starty) / 3;
		// draw the two lines of the second arrow head.
		drawArrow(g, x1, y1, arrowangle + DELTA_ANGLE_ARROW);
		drawArrow(g, x1, y1, arrowangle - DELTA_ANGLE_ARROW);
    }

	private void drawArrow(Graphics g, int startx, int starty, double rad)
	{
		// Draws one 20 pixel stroke; in Swing y grows downward, so a positive sine points down,
		// and the casts truncate.
		int endx = startx + (int) (ARROW_LENGTH * Math.cos(rad));
		int endy = starty + (int) (ARROW_LENGTH * Math.sin(rad));
		g.drawLine(startx, starty, endx, endy);
	}
	
	/**
	 * Only ManagerData keys get outgoing links; string-keyed buttons get no entry and keep their
	 * icon.
	 */
	private void rebuildLinks()
	{
		links.clear();
		Enumeration<Object> enumeration = managers.keys();
		while(enumeration.hasMoreElements())
		{
			Object oe = enumeration.nextElement();
			if(!(oe instanceof ManagerData)) continue;
			ManagerData e = (ManagerData) oe;
			JButton from = managers.get(e);
			Vector<JButton> vfrom = new Vector<JButton>();
			Vector<String> unknownids = new Vector<String>();
			if(e.getIOMode()!=null)
			{
				AgentNetworkData[] networks = e.getIOMode().getRemoteNetworks();
				String url;
				for (int k = 0; k < networks.length; k++)
				{
					url = networks[k].getUrl();
					// With no '/' in the URL, lastIndexOf gives -1 and the whole string is used.
					url = url.substring(url.lastIndexOf('/') + 1);
					JButton button = buttonhash.get(url);
					if(button!=null) vfrom.add(button);
					else unknownids.add(networks[k].getUrl());
				}
			}
			// Offline networks take priority: such a manager shows as degraded even if some
			// networks are also unknown.
			if(e.hasOfflineNetworks()) 
			{
				from.setIcon(degradedmanagericon);
				from.setToolTipText(TOOLTIP_DEGRADED);
			}
			else if (unknownids.size()>0) 
			{
				StringBuffer tooltip = new StringBuffer();
				tooltip.append(TOOLTIP_UNKNOWN);
				for(String id : unknownids)
				{
					tooltip.append(id).append(",");
				}
				// Drops the trailing comma; unknownids is non-empty here, so the buffer holds at
				// least one.
				tooltip.delete(tooltip.length()-1,tooltip.length());
				from.setToolTipText(tooltip.toString());
				from.setIcon(warningmanagericon);
			}
			else
			{
				from.setIcon(managericon);
				from.setToolTipText(TOOLTIP_OK);
			}
			// Stored even when empty, so the manager is a link source with no lines.
			links.put(from,vfrom);
		}
		needsrebuild = false;
	}

	/**
	 * Empties both tables and the link map and removes every child button.
	 */
	public void clear()
	{
		managers.clear();
		buttonhash.clear();
		needsrebuild = true;
		removeAll();
		links.clear();
		repaint();
	}
	
	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(String path)
	{
		// Resolved relative to the MainView class's location.
		URL imgURL = MainView.class.getResource(path);
		if (imgURL != null)
		{
			return new ImageIcon(imgURL);
		}
		else
		{
			System.err.println("Couldn't find file: " + path); //$NON-NLS-1$
			return null;
		}
	}
	/**
	 * Adds a server component to the canvas.
	 */
	public void addServer(ManagerData manager, int x, int y)
	{
		// With no layout manager, the button is sized to its preferred size and placed at (x, y)
		// by hand.
		JButton comp = new JButton(manager.getName());
		if(manager.hasOfflineNetworks())
		{
			comp.setIcon(degradedmanagericon);
			comp.setToolTipText(TOOLTIP_DEGRADED);
		}
		else 
		{
			comp.setIcon(managericon);
			comp.setToolTipText(TOOLTIP_OK);
		}
		comp.setVerticalTextPosition(SwingConstants.BOTTOM);
		comp.setHorizontalTextPosition(SwingConstants.CENTER);
		// The button stays hidden until its bounds, listeners and table entries are set, then it
		// is shown.
		comp.setVisible(false);
		add(comp);
		comp.getBounds(tempRect);
		tempRect.setLocation(x, y);
		tempRect.setSize(comp.getPreferredSize());
		comp.setBounds(tempRect);
		// Each button gets its own adapter, since the adapter holds the press offset for a drag.
		ManagerMouseAdapter adapter = new ManagerMouseAdapter();
		comp.addMouseListener(adapter);
		comp.addMouseMotionListener(adapter);
		managers.put(manager,comp);
		// manager.getUrl() must be non-null here.
		buttonhash.put(manager.getUrl().substring(manager.getUrl().lastIndexOf('/')+1),comp);
		comp.setVisible(true);
		needsrebuild = true;		repaint();

	}

	/**
	 * Adds an unknown server component to the canvas.
	 */
	public void addServer(String url, int x, int y)
	{
		addServer(url, x, y, null);
	}
	
	/**
	 * Adds an unknown server component to the canvas.
	 */
	public void addServer(String url, int x, int y, String tooltip)
	{
		// String-keyed buttons always use the offline icon and get a tooltip only if one is given.
		JButton comp = new JButton(url);
		if(tooltip!=null) comp.setToolTipText(tooltip);
		comp.setIcon(offlinemanagericon);
		comp.setVerticalTextPosition(SwingConstants.BOTTOM);
		comp.setHorizontalTextPosition(SwingConstants.CENTER);
		comp.setVisible(false);
		add(comp);
		comp.getBounds(tempRect);
		tempRect.setLocation(x, y);
		tempRect.setSize(comp.getPreferredSize());
		comp.setBounds(tempRect);
		ManagerMouseAdapter adapter = new ManagerMouseAdapter();
		comp.addMouseListener(adapter);
		comp.addMouseMotionListener(adapter);
		managers.put(url,comp);
		buttonhash.put(url.substring(url.lastIndexOf('/')+1),comp);
		comp.setVisible(true);
		needsrebuild = true;		repaint();

	}
	
	public void addServer(ManagerData manager)
	{
		addServer(manager, DEFAULT_X, DEFAULT_Y);
	}
	
	public void addServer(String url)
	{
		addServer(url, DEFAULT_X, DEFAULT_Y, null);
	}

	public void addServer(String url, String tooltip)
	{
		addServer(url, DEFAULT_X, DEFAULT_Y, tooltip);
	}
	
	public boolean updateServer(Object o1, Object o2)
	{
		return updateServer(o1, o2, null);
	}
	
	/**
	 * o must already be a key in managers.
	 */
	public void updateServer(Object o, String tooltip)
	{
		JButton button = managers.get(o);
		if(tooltip!=null) button.setToolTipText(tooltip);
	}
	
	/**
	 * Moves a button from key o1 to key o2, keeping its position and listeners, and returns false
	 * with no change when they are equal. An explicit tooltip wins; otherwise a String gives
	 * offline text and a ManagerData gives degraded or OK text.
	 */
	public boolean updateServer(Object o1, Object o2, String tooltip)
	{
		if(o1.equals(o2)) return false;
		JButton button = managers.remove(o1);
		// The old name key is taken from o1.toString().
		String url = o1.toString();
		buttonhash.remove(url.substring(url.lastIndexOf('/')+1));
		if(tooltip!=null) button.setToolTipText(tooltip);
		else
		{
			if(o2 instanceof String) 
			{
				button.setToolTipText(TOOLTIP_OFFLINE);
			}
			else if(((ManagerData)o2).hasOfflineNetworks())
			{
				button.setToolTipText(TOOLTIP_DEGRADED);
			}
			else button.setToolTipText(TOOLTIP_OK);
		}
		if(o2 instanceof ManagerData)
		{
			if(((ManagerData)o2).hasOfflineNetworks()) 
				button.setIcon(degradedmanagericon);
			else button.setIcon(managericon);
			button.setText(((ManagerData)o2).getName());
			url = ((ManagerData)o2).getUrl();
			buttonhash.put(url.substring(url.lastIndexOf('/')+1),button);
		}
		else
		{
			String s = o2.toString();
			button.setText(s);
			button.setIcon(offlinemanagericon);
			buttonhash.put(s.substring(s.lastIndexOf('/')+1),button);
		}
		if(button!=null) managers.put(o2, button);
		needsrebuild = true;
		repaint();
		return true;
	}

	/**
	 * Removes the button from both tables and from the panel; the name key is taken from the
	 * manager's URL.
	 */
	public void removeServer(ManagerData manager)
	{
		JButton comp = managers.remove(manager);
		String url = manager.getUrl();
		buttonhash.remove(url.substring(url.lastIndexOf('/')+1));
		if (comp != null) remove(comp);
		needsrebuild = true;
		repaint();
	}

	public void removeServer(String url)
	{
		JButton comp = managers.remove(url);
		buttonhash.remove(url.substring(url.lastIndexOf('/')+1));
		if (comp != null) remove(comp);
		needsrebuild = true;
		repaint();
	}

	/**
	 * Finds the key whose button equals comp by linear search; the cast needs the panel's
	 * top-level window to be a MainView.
	 */
	public void setCurrentManager(JButton comp)
	{
		MainView viewer = (MainView)getTopLevelAncestor();
		Object o;
		Enumeration<Object> enume = managers.keys();
		while (enume.hasMoreElements())
		{
			o = enume.nextElement();
			if (managers.get(o).equals(comp))
			{
				if(o instanceof ManagerData) viewer.displayManager((ManagerData) o);
				else viewer.displayManager(o.toString());
				break;
			}
		}
	}
	/**
	 * Double-buffered with a null layout, so buttons appear only where setBounds puts them; an
	 * icon is null if its resource is missing.
	 */
	public ManagersViewPanel()
	{
		super(true);
		setLayout(null);
		managericon = createImageIcon("images/bigservericon.gif"); //$NON-NLS-1$
		offlinemanagericon = createImageIcon("images/offlineservericon.gif"); //$NON-NLS-1$
		degradedmanagericon = createImageIcon("images/degradedservericon.gif"); //$NON-NLS-1$
		warningmanagericon = createImageIcon("images/incompleteservericon.gif"); //$NON-NLS-1$
	}
	
	class ManagerMouseAdapter extends MouseInputAdapter
	{
		private int deltax;
		private int deltay;

		public void mouseClicked(MouseEvent e)
		{
			if (e.getSource() instanceof JButton)
				setCurrentManager((JButton) e.getSource());
		}

		public void mousePressed(MouseEvent e)
		{
			if (e.getSource() instanceof JButton)
			{
				((JButton) e.getSource()).getBounds(tempRect);
				// Stores the press point in the button's own coordinates, used as the offset for
				// each drag step.
				deltax = e.getX();
				deltay = e.getY();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent e)
		{
			if (e.getSource() instanceof JButton)
			{
				JButton source = ((JButton) e.getSource());
				source.getBounds(tempRect);
				// Example: a button at x=100 pressed at x=10, with a drag event at x=25, moves to
				// 100+25-10=115.
				tempRect.setLocation(
					(int) tempRect.getX() + e.getX() - deltax,
					(int) tempRect.getY() + e.getY() - deltay);
				// Repaints the panel so the links follow the moved button.
				repaint();
				source.setBounds(tempRect);
			}
		}
	}
}

package com.valtarex.lib.gui.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JPanel;

//-----------------------------------------------------------------------------
public class EventTrappingPanel extends JPanel
{

   //--------------------------------------------------------------------------
   public EventTrappingPanel()
   {
      super();
      setName("eventTrappingPanel");  // for convenience
      // super.setLayout is needed because this class's setLayout forwards to the content pane.
      // This private layout sizes the content pane and glass pane to the same bounds inside the
      // insets.
      super.setLayout(new EventTrappingPanelLayout());

      // The glass pane is installed before the content pane so it takes index 0. It is then
      // painted above the other children and is hit-tested before them.
      setGlassPane(new JPanel());
      glassPane.setName(getName()+".glassPane"); // for convenience
      // Hidden by default, so events reach the content pane until enableEventTrapping is called.
      glassPane.setVisible(false);
      glassPane.setOpaque(false);
      // Empty listeners so the visible glass pane swallows mouse and key events
      glassPane.addMouseListener(new MouseAdapter() { });
      glassPane.addKeyListener(new KeyAdapter() { });
      // The content pane is appended at the end of the child list, so the glass pane stays at
      // index 0 above it.
      if (contentPane == null)
      {
         setContentPaneImpl(new JPanel());
      }
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   public void reshape(int x, int y, int w, int h)
   {
      // Width and height are never set below the minimum size; larger values pass through
      // unchanged. For example, a minimum of 200x100 turns a request of 150x300 into 200x300.
      Dimension preferredSize = getPreferredSize();
      Dimension minimumSize = getMinimumSize();
      super.reshape(x, y, Math.max(w, minimumSize.width),
         Math.max(h, minimumSize.height));
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /** Sets the content pane.
   *
   * @param contentPane The Container to set as the content pane.
   * @exception NullPointerException If <code>contentPane</code> is null.
   * @see #getContentPane
   */
   public void setContentPane(Container contentPane)
   {
      if (contentPane == null)
      {
         throw new NullPointerException("contentPane cannot be set to null.");
      }

      // Setting the same pane again does nothing, so it is not removed and re-added.
      if (this.contentPane == contentPane)
      {
         return;
      }

      setContentPaneImpl(contentPane);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * <P>
   * Sets contentPane in response to the setContentPane() call or the
   * Constructor.  The previous content pane, if any, is removed first.
   *
   * @param contentPane The Container to set as the content pane.
   * @see #setContentPane
   */
   private void setContentPaneImpl(Container contentPane)
   {
      if (this.contentPane != null)
      {
         // super.add places the pane on this panel itself; the public add overloads would forward
         // it into the content pane instead.
         super.remove(this.contentPane);
      }
      this.contentPane = contentPane;
      // Index -1 appends at the end. Container.add then goes through addImpl, which checks that
      // the glass pane is still first.
      super.add(this.contentPane, -1);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * <P>
   * Returns the content pane associated with this EventTrappingPanel.  If one
   * has not been set then a new content pane is created.
   *
   * @return The content pane for this EventTrappingPanel.
   * @see #setContentPane
   */
   public Container getContentPane()
   {
      if (contentPane == null)
      {
         setContentPaneImpl(new JPanel());
      }
      return contentPane;
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * Sets the glass pane of the EventTrappingPanel.  The glass pane is always
   * kept on top of the other children, so when it is visible it intercepts
   * the mouse and key events the underlying components would receive otherwise.
   *
   * @param glassPane The JComponent to set as the EventTrappingPanel's glass pane.
   * @see #getGlassPane
   */
   public void setGlassPane(JComponent glassPane)
   {
      if (glassPane == null)
      {
         throw new NullPointerException("glassPane cannot be set to null.");
      }

      boolean checkInput = false;

      // The old glass pane is removed only while it is still a child of this panel.
      if (this.glassPane != null && this.glassPane.getParent() == this) 
      {
         super.remove(this.glassPane);
      }
      this.glassPane = glassPane;
      // Index 0 keeps the glass pane above the content pane and above any later children.
      super.add(this.glassPane,0);

      if (checkInput) 
      {
         repaint();
      }
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * Gets the glass pane for this EventTrappingPanel.
   * 
   * @return The glass pane in use by this EventTrappingPanel.
   * @see #setGlassPane
   */
   public JComponent getGlassPane()
   {
      return glassPane;
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * This method enables the EventTrappingPanel's glass pane, and thus allows it to trap mouse and key events
   * that would normally be passed to this panel's children.
   * @see #disableEventTrapping
   */
   public void enableEventTrapping()
   {
      // Visibility switches trapping on, and the glass pane takes keyboard focus so key events
      // reach it. The default glass pane's empty listeners then
      // consume mouse and key events over the whole content area.
      glassPane.setVisible(true);
      glassPane.setFocusable(true);
      glassPane.requestFocusInWindow();
   }

   /**
   * This method disables the EventTrappingPanel's glass pane, and thus allows mouse and key events to be
   * processed by the child components of this panel.
   * @see #enableEventTrapping
   */
   public void disableEventTrapping()
   {
      glassPane.setVisible(false);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * <P>
   * Adds the specified child Component directly to this panel, then moves
   * the glass pane back to index 0 so it stays on top.
   *
   * @param comp The component to be added.
   * @param constraints The component constraints specified as described in
   *                    {@link LayoutManager}.
   * @param index Specifies the defines the Z order index for the component.
   * @exception IllegalArgumentException If <code>index</code> is greater
   *                                     than the number of items existing in this container.
   * @see #setContentPane
   */
   protected void addImpl(Component comp, Object constraints, int index)
   {
      // Every child addition on this panel arrives here, including those made with super.add. The
      // glass pane is touched only while it is a child of this panel and not already at index 0.
      super.addImpl(comp, constraints, index);
      if (glassPane != null && glassPane.getParent() == this && 
         getComponent(0) != glassPane) add(glassPane,0);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * Overload the behavior of {@link Container#add(Component)}.
   * The child component is added to the content pane instead of this panel.
   *
   * @param comp The component to be added to the contentPane.
   * @see #setContentPane
   * @see #addImpl
   */
   public Component add(Component comp)
   {
      // Public add overloads forward to the content pane, so callers never put children beside the
      // glass pane. getContentPane creates the pane on demand.
      return getContentPane().add(comp);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * Overload the behavior of {@link Container#add(Component,int)}.
   * The child component is added to the content pane instead of this panel.
   *
   * @param comp The component to be added to the contentPane.
   * @param index  An integer that specifies the position in the Z order.
   * @see #setContentPane
   * @see #addImpl
   */
   public Component add(Component comp, int index)
   {
      return getContentPane().add(comp, index);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * This method duplicates the behavior of {@link Container#add(Component,Object)}.
   * The child component is added to the content pane instead of this panel.
   *
   * @param comp The component to be added to the contentPane.
   * @param constraints The component constraints specified as described in
   *                    {@link LayoutManager}
   * @see #setContentPane
   * @see #addImpl
   */
   public void add(Component comp, Object constraints)
   {
      getContentPane().add(comp, constraints);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * <P>
   * This method duplicates the behavior of {@link Container#add(Component,Object,int)}.
   * The child component is added to the content pane instead of this panel.
   *
   * @param comp The component to be added to the contentPane.
   * @param constraints The component constraints specified as described in
   *                    {@link LayoutManager}
   * @param index  An integer specifying the position in the Z order
   * @see #setContentPane
   * @see #addImpl
   */
   public void add(Component comp, Object constraints, int index)
   {
      getContentPane().add(comp, constraints, index);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   /**
   * <P>
   * This method duplicates the behavior of {@link Container#setLayout}.
   * The layout manager is set on the content pane instead of this panel.
   *
   * @param manager The layout manager for the contentPane.
   * @see #setContentPane
   */
   public void setLayout(LayoutManager manager)
   {
      // Callers' layout managers apply to the content pane; this panel keeps the layout installed
      // in the constructor.
      getContentPane().setLayout(manager);
   }
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   protected Container  contentPane;
   /**
    * Both panes are direct children of this panel: glassPane is expected at index 0, contentPane
    * after it.
    */
   protected JComponent glassPane;
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   protected class EventTrappingPanelLayout implements LayoutManager2, Serializable
   {
      /**
       * Sizes follow the content pane plus the enclosing panel's insets (not those of c); the
       * glass pane never affects sizing. Without a content pane, the container's current size is
       * used.
       */
      public Dimension preferredLayoutSize(Container c)
      {
         Insets insets = getInsets();
         Dimension preferredSize;
         if (contentPane != null)
         {
            preferredSize = contentPane.getPreferredSize();
         }
         else
         {
            preferredSize = c.getSize();
         }

         return new Dimension(preferredSize.width + insets.left + insets.right, preferredSize.height + insets.top + insets.bottom);
      }

      public Dimension minimumLayoutSize(Container c)
      {
         Insets insets = getInsets();
         Dimension minimumSize;
         if (contentPane != null)
         {
            minimumSize = contentPane.getMinimumSize();
         }
         else
         {
            minimumSize = c.getSize();
         }

         return new Dimension(minimumSize.width + insets.left + insets.right, minimumSize.height + insets.top + insets.bottom);
      }

      public Dimension maximumLayoutSize(Container c)
      {
         Insets insets = getInsets();
         Dimension maximumSize;
         if (contentPane != null)
         {
            maximumSize = contentPane.getMaximumSize();
         }
         else
         {
            // Height is reduced by the vertical insets and one more, so adding the insets back
            // below stays within int range.
            maximumSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE - insets.top - insets.bottom - 1);
         }

         return new Dimension(maximumSize.width + insets.left + insets.right, maximumSize.height+ insets.top + insets.bottom);
      }

      /**
       * Children are not tracked here; layoutContainer positions only the two panes held in
       * fields.
       */
      public void addLayoutComponent(String s, Component c)
      {
      }

      public void removeLayoutComponent(Component c)
      {
      }

      public void addLayoutComponent(Component c, Object o)
      {
      }

      public float getLayoutAlignmentX(Container target) { return 0; }
      public float getLayoutAlignmentY(Container target) { return 0; }
      public void invalidateLayout(Container c) { }

      /**
       * Both panes get the same rectangle inside the insets, so the glass pane covers exactly the
       * content pane. For example, bounds of 300x200 with insets of 5 on each side give 290x190 at
       * (5,5).
       */
      public void layoutContainer(Container c)
      {
         Rectangle bounds = c.getBounds();
         Insets    insets = getInsets();
         int       nWidth = 0;
         int		 nHeight = 0;

         nWidth = bounds.width-insets.right-insets.left;
         nHeight = bounds.height-insets.top-insets.bottom;
         if (contentPane != null)
         {
            contentPane.setBounds(insets.left,insets.top,nWidth,nHeight);
         }
         if(glassPane!=null) glassPane.setBounds(insets.left,insets.top,nWidth,nHeight);
      }

   }
}

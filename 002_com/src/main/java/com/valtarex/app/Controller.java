/*
 * Represents one named node in a tree of controllers. Each node keeps a link to its parent, an
 * optional view component, two property maps, and a PropertyChangeSupport for subclasses to use.
 * getRootController follows the parent links up to the top of the tree.
 */
package com.valtarex.app;

import com.valtarex.util.AppResourceManager;

import java.awt.Component;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

public class Controller
{
    protected String                m_name;
    protected Component             m_view;
    /**
     * Property change events fired through this support name this controller as their source.
     */
    protected PropertyChangeSupport m_propertySupport    = new PropertyChangeSupport( this );
    protected HashMap               m_appPropertyMap     = new HashMap();
    protected HashMap               m_localPropertyMap   = new HashMap();
    protected Controller            m_parentController;
    protected AppResourceManager    m_resourceManager;

    private static final String     TRACE_CONTEXT = "Controller";

    /**
     * Creates a controller with the given name and parent controller.
     */
    public Controller( String name, Controller parent )
    {
        m_name = name;
        // A null parent makes this controller the root of its tree.
        m_parentController = parent;
    }

    public String getName()
    {
        return m_name;
    }

    protected void setView( Component component )
    {
        m_view = component;
    }

    public Component getView()
    {
        return m_view;
    }

    /**
     * @return Returns the topmost controller in the parent chain.
     */
    public Controller getRootController()
    {
        // The recursion stops at the first controller with no parent; for a chain C to B to A
        // where A has no parent, calling it on C returns A.
        if (m_parentController != null)
        {
            return m_parentController.getRootController();
        }
        else
        {
            return this;
        }
    }
}

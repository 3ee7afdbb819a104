/*
 * Holds the fields of one server image, each read and written by its own getter and setter with no
 * checks or side effects. The int fields start at 0 and the name starts as null until their
 * setters are called. VMServerImageList keeps these objects in an array of slots.
 */
package com.valtarex.vm.jni;

/**
 * This class is used by VMServerImageList to represent a single server image.
 */
public class VMServerImage
{
    /**
     * Nothing here ties this value to the slot the object occupies in VMServerImageList's array,
     * so the two can differ unless callers keep them equal.
     */
    private int m_index;
    private int m_vdisk;
    private int m_type;
    private int m_format;
    private int m_size;
    private int m_flags;
    private int m_store;
    private String m_name;

    public int getIndex()
    {
        return m_index;
    }

    public void setIndex( int index )
    {
        m_index = index;
    }

    public int getVDisk()
    {
        return m_vdisk;
    }

    public void setVDisk( int vdisk )
    {
        m_vdisk = vdisk;
    }

    public int getType()
    {
        return m_type;
    }

    public void setType( int type )
    {
        m_type = type;
    }

    public int getFormat()
    {
        return m_format;
    }

    public void setFormat( int format )
    {
        m_format = format;
    }

    public int getFlags()
    {
        return m_flags;
    }

    public void setFlags( int flags )
    {
        m_flags = flags;
    }

    public int getSize()
    {
        return m_size;
    }

    public void setSize( int size )
    {
        m_size = size;
    }

    public int getStore()
    {
        return m_store;
    }

    public void setStore( int store )
    {
        m_store = store;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName( String name )
    {
        m_name = name;
    }
}

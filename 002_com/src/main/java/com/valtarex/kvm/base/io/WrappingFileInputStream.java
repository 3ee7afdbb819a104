package com.valtarex.kvm.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

//
// WrappingFileInputStream is a class used to wrap a RandomAccessFile with a Java InputStream interface.  Unlike a FileInputStream,
// this implementation will automatically go back to the beginning of the file whenever it reaches EOF.
//
// @see java.io.InputStream
//
public class WrappingFileInputStream extends InputStream
{
    protected RandomAccessFile m_file;

    // true when this stream opened m_file itself and so must close it
    private boolean m_ownsFile;

    //
    // Call this constructor if you already have opened a RandomAccessFile.  The mode of the file doesn't matter,
    // we simply require an object of this type instead of the general InputStream or File type because we are
    // going to heavily use the seek functionality of this type object.
    //
    public WrappingFileInputStream( RandomAccessFile file )
    {
        m_file = file;
    }

    //
    // Call this constructor if you have not yet opened a RandomAccessFile
    //
    public WrappingFileInputStream( File file ) throws FileNotFoundException, IOException
    {
        m_file = new RandomAccessFile(file, "r");
        m_ownsFile = true;
    }

    //
    // @see java.io.InputStream#close
    //
    public void close() throws IOException
    {
        if( m_ownsFile )
            m_file.close();
    }

    //
    // @see java.io.InputStream#read
    //
    public int read() throws IOException
    {
        // The pointer is checked after the read, so the byte that ends the file is returned before
        // the wrap to 0.
        int data = m_file.read();

        // On an empty file, read returns -1 and the pointer is reset to 0, so every call keeps
        // returning -1.
        if( m_file.getFilePointer() >= m_file.length() )
            m_file.seek(0);

        return data; 
    }

    //
    // @see java.io.InputStream#read(byte[] b)
    //
    public int read( byte b[] ) throws IOException
    {
        // Only takes the readFully path when strictly more than b.length bytes remain, so a read
        // there never reaches the end of the file.
        if( available() > b.length ) {
            // return what was requested assuming we've seeked to the correct location and the file is big enough
            m_file.readFully(b);
            return b.length;
        } else {
            // ask for what we're assuming is available from this point to the end of the file
            int rc = read( b, 0, b.length);
            return rc;
        }
    }

    //
    // @see java.io.InputStream#read(byte[] b, int off, int len)
    // inherited implementation is just fine
    //


    public int available() 
    {
        try
        {
            long available = m_file.length() - m_file.getFilePointer();
            // Clamps to int, so a file with more than Integer.MAX_VALUE bytes left reports
            // Integer.MAX_VALUE.
            return ( available >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)available );
        }
        catch( java.io.IOException ioe )
        {
            // A failed length or pointer query is reported as nothing available rather than
            // thrown.
            return 0;
        }
    }



    // testing streams
    static void compareStreams( InputStream is1, InputStream is2 ) throws IOException
    {
        int i = 0;
        int c = is1.read();
        while( c != -1 )
        {
            is2.read();
            c = is1.read(); i++;
        }
    }

    public static void main( String args[] )
    {
        try
        {
            File f = new File(args[0]);
            WrappingFileInputStream wfis = new WrappingFileInputStream( f );
            InputStream fis = new FileInputStream( f );
            compareStreams( fis, wfis );

            // The second pass uses a fresh FileInputStream while wfis keeps going, which only
            // works because wfis wrapped back to the start.
            fis = new FileInputStream( f );
            compareStreams( fis, wfis );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}

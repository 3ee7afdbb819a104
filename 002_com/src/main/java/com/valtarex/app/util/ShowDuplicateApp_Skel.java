package com.valtarex.app.util;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * ShowDuplicateApp_skeleton must be located in same package as ShowDuplicateApp
 */
public final class ShowDuplicateApp_Skel implements Skeleton
{

    /**
     * Array order defines the opnum values (0 getProperty, 1 isAlive, 2 show) and must match the
     * switch cases below.
     */
    private static final Operation[] operations = new Operation[] { new Operation("java.lang.String getProperty(java.lang.String)"),  //$NON-NLS-1$
            new Operation("boolean isAlive()"), //$NON-NLS-1$
            new Operation("void show()") //$NON-NLS-1$
    };

    private static final long interfaceHash = -4049584489007260714L;

    /**
     * Return the operations
     * 
     * @return The operations
     */
    public Operation[] getOperations()
    {
        return (Operation[]) operations.clone();
    }

    /**
     * Dispatch rmi calls to the implementation
     * 
     * @param obj
     *                The implementation object
     * @param call
     *                The remote call object
     * @param opnum
     *                The method number
     * @param hash
     *                The method hash
     * @exception Exception
     *                    Indicates an unmarshalling error
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception
    {
        // A negative opnum means the call names its method by hash; each accepted hash maps to its
        // opnum, and any other hash is rejected.
        if(opnum < 0)
        {
            if(hash == 77249282285080913L)
            {
                opnum = 0;
            }
            else if(hash == -7806089699036536482L)
            {
                opnum = 1;
            }
            else
            {
                if(hash != -5428841818435914422L)
                {
                    throw new UnmarshalException("invalid method hash"); //$NON-NLS-1$
                }
                opnum = 2;
            }
        }
        else
        {
            // With an explicit opnum, the caller must carry the same interface hash.
            if(hash != interfaceHash) throw new SkeletonMismatchException("interface hash mismatch"); //$NON-NLS-1$
        }

        // obj must be a ShowDuplicateApp, otherwise this throws ClassCastException.
        ShowDuplicateApp server = (ShowDuplicateApp) obj;
        switch(opnum)
        {
        case 0: // getProperty()
        {
            String str;
            try
            {
                java.io.ObjectInput in = call.getInputStream();
                str = (String) in.readObject();
            } // end try
            catch(java.io.IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e); //$NON-NLS-1$
            } // end catch
            catch(java.lang.ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e); //$NON-NLS-1$
            } finally
            {
                // For every operation the input stream is released before calling the server and
                // before the result stream is opened.
                call.releaseInputStream();
            } // end finally
            String $result = server.getProperty(str);
            try
            {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch(java.io.IOException e)
            {
                throw new MarshalException("error marshalling return", e); //$NON-NLS-1$
            } // end catch
        } // end case
            break;

        case 1: // isAlive()
        {
            call.releaseInputStream();
            boolean $result = server.isAlive();
            try
            {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } // end try
            catch(java.io.IOException e)
            {
                throw new MarshalException("error marshalling return", e); //$NON-NLS-1$
            } // end catch
        } // end case
            break;

        case 2: // show()
        {
            call.releaseInputStream();
            server.show();
            try
            {
                // show returns nothing, but opening the result stream still sends the
                // normal-return reply.
                call.getResultStream(true);
            } catch(java.io.IOException e)
            {
                throw new MarshalException("error marshalling return", e); //$NON-NLS-1$
            } // end catch
        } // end case
            break;

        default:
            throw new UnmarshalException("invalid method number"); //$NON-NLS-1$
        } // end switch

    } // end of dispatch()

} // end ShowDuplicateApp_Skel

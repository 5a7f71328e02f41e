/*
 * Client-side RMI proxy for a remote manager: each interface method packs its arguments, sends
 * them to the server object behind the inherited ref, and returns the reply or passes on the
 * server's exception. A static initializer picks one of two call styles once per class load. If
 * RemoteRef offers invoke(Remote, Method, Object[], long), every call goes through a reflective
 * Method object and a per-method long identifier. Otherwise each call opens a RemoteCall by index
 * into the operations table, writes its arguments, invokes, reads any result and releases the call
 * with done. The static Method fields, useNewInvoke, operations and interfaceHash are shared by
 * all instances and must stay in step with the server's interfaces; every method maps failures the
 * same way, with runtime, remote and declared checked exceptions passed through and anything else
 * wrapped in UnexpectedException.
 */
package com.miretra.sdf.manager;

import com.miretra.core.io.Context;
import com.miretra.core.io.UnsupportedFormatException;
import com.miretra.exceptions.OPALParseException;
import com.miretra.sdf.NaturalInteractionRemoteObjectInterface;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Implements both remote interfaces, so a client holding this object calls manager and lifecycle
 * operations as ordinary methods. Apart from the ref inherited from RemoteStub, all its state
 * lives in static fields.
 */
public final class SDFManager_Stub
    extends RemoteStub
    implements SDFManagerInterface, NaturalInteractionRemoteObjectInterface, Remote
{
    // operation table used by the pre-1.2 call protocol
    private static final Operation[] operations = {
	new Operation("void addLoadBalancer(java.lang.String, java.lang.String, java.util.Properties)"),
	new Operation("void addRemoteNetwork(java.lang.String, int)"),
	new Operation("void clearAllContexts()"),
	new Operation("void clearContext(java.lang.String)"),
	new Operation("void createIOMode(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void createLocalContextStore(java.lang.String, java.util.Properties)"),
	new Operation("void createLocalNetwork(java.lang.String, int, java.lang.String)"),
	new Operation("java.util.Hashtable getAllContexts()"),
	new Operation("com.miretra.core.io.Context getContext(java.lang.String)"),
	new Operation("com.miretra.sdf.manager.ManagerData getData()"),
	new Operation("java.lang.String getRemoteContextStore()"),
	new Operation("java.lang.String getURL()"),
	new Operation("java.lang.String interpretQuery(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean isAlive()"),
	new Operation("boolean isNetworkAlive()"),
	new Operation("void kill()"),
	new Operation("void reloadLocalNetwork()"),
	new Operation("void removeIOMode()"),
	new Operation("void removeLoadBalancer(java.lang.String)"),
	new Operation("void removeLocalContextStore()"),
	new Operation("void removeLocalNetwork()"),
	new Operation("void removeRemoteNetwork(java.lang.String)"),
	new Operation("void replaceLoadBalancer(java.lang.String, java.lang.String, java.util.Properties)"),
	new Operation("void replaceRemoteNetwork(java.lang.String, java.lang.String, int)"),
	new Operation("void rescueContext(java.lang.String, java.lang.String)"),
	new Operation("void saveConfig()"),
	new Operation("void setRemoteContextStore(java.lang.String)"),
	new Operation("void setURL(java.lang.String)"),
	new Operation("void start()"),
	new Operation("void startMemoryLeak()"),
	new Operation("void stop()"),
	new Operation("void updateContext(java.lang.String, com.miretra.core.io.Context)"),
	new Operation("void updateIOMode(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void updateLocalNetwork(java.lang.String, int, java.lang.String)")
    };
    
    /**
     * Sent with every table-path call alongside the operation index, so both sides can confirm
     * they were built from the same interface; the reflective path never uses it. Changing a
     * method signature on one side but not the other breaks table-path calls.
     */
    private static final long interfaceHash = 8312523799491789484L;
    
    /**
     * RemoteStub is serializable and stubs reach clients in serialized form, so a fixed value
     * keeps the stream format stable when this class is rebuilt.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Starts false and is set only by the static initializer. It then chooses the reflective path
     * or the operations-table path for every call on every instance.
     */
    private static boolean useNewInvoke = false;
    /**
     * Method handles for the reflective path, one per remote method. The suffix number equals the
     * index into operations used on the table path, so getContext_8 pairs with operations[8]. If
     * the static probe fails, these fields stay null, and the reflective path that would read them
     * is then never taken.
     */
    private static Method $method_addLoadBalancer_0;
    private static Method $method_addRemoteNetwork_1;
    private static Method $method_clearAllContexts_2;
    private static Method $method_clearContext_3;
    private static Method $method_createIOMode_4;
    private static Method $method_createLocalContextStore_5;
    private static Method $method_createLocalNetwork_6;
    private static Method $method_getAllContexts_7;
    private static Method $method_getContext_8;
    private static Method $method_getData_9;
    private static Method $method_getRemoteContextStore_10;
    private static Method $method_getURL_11;
    private static Method $method_interpretQuery_12;
    private static Method $method_isAlive_13;
    private static Method $method_isNetworkAlive_14;
    private static Method $method_kill_15;
    private static Method $method_reloadLocalNetwork_16;
    private static Method $method_removeIOMode_17;
    private static Method $method_removeLoadBalancer_18;
    private static Method $method_removeLocalContextStore_19;
    private static Method $method_removeLocalNetwork_20;
    private static Method $method_removeRemoteNetwork_21;
    private static Method $method_replaceLoadBalancer_22;
    private static Method $method_replaceRemoteNetwork_23;
    private static Method $method_rescueContext_24;
    private static Method $method_saveConfig_25;
    private static Method $method_setRemoteContextStore_26;
    private static Method $method_setURL_27;
    private static Method $method_start_28;
    private static Method $method_startMemoryLeak_29;
    private static Method $method_stop_30;
    private static Method $method_updateContext_31;
    private static Method $method_updateIOMode_32;
    private static Method $method_updateLocalNetwork_33;
    
    static {
	// The first getMethod call is a probe: if RemoteRef lacks the four-argument invoke,
	// NoSuchMethodException jumps to the catch before any interface method is looked up.
	try {
	    Class remoteRefClass = loadClass("java.rmi.server.RemoteRef");
	    Class remoteClass = loadClass("java.rmi.Remote");
	    Class methodClass = loadClass("java.lang.reflect.Method");
	    // JVM descriptor name for Object[], needed because Class.forName takes binary names such
	    // as this and not source-style array names.
	    Class objectArrayClass = loadClass("[Ljava.lang.Object;");
	    remoteRefClass.getMethod("invoke", remoteClass, methodClass, objectArrayClass, Long.TYPE);
	    // Set before the interface lookups. If one of them then throws NoSuchMethodException, the
	    // catch resets the flag to false, so a partly filled set of Method fields is never used.
	    useNewInvoke = true;
	    Class stringClass = loadClass("java.lang.String");
	    Class propertiesClass = loadClass("java.util.Properties");
	    // Context is loaded because updateContext takes it as a parameter, and getMethod matches
	    // exact parameter classes.
	    Class contextClass = loadClass("com.miretra.core.io.Context");
	    // Each lookup names the interface that declares the method: getURL, isAlive, kill, setURL,
	    // start, startMemoryLeak and stop come from NaturalInteractionRemoteObjectInterface, and
	    // the rest from SDFManagerInterface. Primitive int parameters are given as Integer.TYPE;
	    // Integer.class would not match an int parameter and would throw NoSuchMethodException.
	    $method_addLoadBalancer_0 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("addLoadBalancer", stringClass, stringClass, propertiesClass);
	    $method_addRemoteNetwork_1 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("addRemoteNetwork", stringClass, Integer.TYPE);
	    $method_clearAllContexts_2 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("clearAllContexts");
	    $method_clearContext_3 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("clearContext", stringClass);
	    $method_createIOMode_4 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("createIOMode", stringClass, stringClass, stringClass);
	    $method_createLocalContextStore_5 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("createLocalContextStore", stringClass, propertiesClass);
	    $method_createLocalNetwork_6 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("createLocalNetwork", stringClass, Integer.TYPE, stringClass);
	    $method_getAllContexts_7 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("getAllContexts");
	    $method_getContext_8 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("getContext", stringClass);
	    $method_getData_9 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("getData");
	    $method_getRemoteContextStore_10 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("getRemoteContextStore");
	    $method_getURL_11 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("getURL");
	    $method_interpretQuery_12 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("interpretQuery", stringClass, stringClass, stringClass);
	    $method_isAlive_13 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("isAlive");
	    $method_isNetworkAlive_14 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("isNetworkAlive");
	    $method_kill_15 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("kill");
	    $method_reloadLocalNetwork_16 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("reloadLocalNetwork");
	    $method_removeIOMode_17 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("removeIOMode");
	    $method_removeLoadBalancer_18 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("removeLoadBalancer", stringClass);
	    $method_removeLocalContextStore_19 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("removeLocalContextStore");
	    $method_removeLocalNetwork_20 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("removeLocalNetwork");
	    $method_removeRemoteNetwork_21 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("removeRemoteNetwork", stringClass);
	    $method_replaceLoadBalancer_22 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("replaceLoadBalancer", stringClass, stringClass, propertiesClass);
	    $method_replaceRemoteNetwork_23 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("replaceRemoteNetwork", stringClass, stringClass, Integer.TYPE);
	    $method_rescueContext_24 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("rescueContext", stringClass, stringClass);
	    $method_saveConfig_25 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("saveConfig");
	    $method_setRemoteContextStore_26 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("setRemoteContextStore", stringClass);
	    $method_setURL_27 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("setURL", stringClass);
	    $method_start_28 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("start");
	    $method_startMemoryLeak_29 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("startMemoryLeak");
	    $method_stop_30 = loadClass("com.miretra.sdf.NaturalInteractionRemoteObjectInterface").getMethod("stop");
	    $method_updateContext_31 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("updateContext", stringClass, contextClass);
	    $method_updateIOMode_32 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("updateIOMode", stringClass, stringClass, stringClass);
	    $method_updateLocalNetwork_33 = loadClass("com.miretra.sdf.manager.SDFManagerInterface").getMethod("updateLocalNetwork", stringClass, Integer.TYPE, stringClass);
	} catch (NoSuchMethodException e) {
	    // Only NoSuchMethodException is caught. A NoClassDefFoundError from loadClass is an Error
	    // and aborts class initialization, so the stub cannot be loaded at all if a referenced
	    // class is missing.
	    useNewInvoke = false;
	}
    }
    
    // constructors
    public SDFManager_Stub() {
	// Leaves ref null, as RemoteObject's no-argument constructor does. Every method below
	// dereferences ref, so a stub built this way needs a reference before any call.
	super();
    }
    
    public SDFManager_Stub(RemoteRef ref) {
	// The given RemoteRef carries the connection to the server object, and every call on this stub
	// goes through it.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of addLoadBalancer(String, String, Properties)
    public void addLoadBalancer(String name, String classname, Properties properties)
	throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InstantiationException, NoSuchMethodException, SecurityException, InvocationTargetException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The Object[] must follow the Method's declared parameter order. The long is the
		// per-method identifier that RemoteRef.invoke sends so the server can dispatch; the Object
		// it returns is discarded because the method is void.
		ref.invoke(this, $method_addLoadBalancer_0, new Object[] {name, classname, properties}, 8840131389129002484L);
	    } else {
		// Index 0 selects operations[0], the addLoadBalancer signature. Only this index and the
		// write order below tell the server which method and which arguments are meant.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The write order must match the order in which the server reads arguments. Swapping
		    // two lines would hand name to classname.
		    out.writeObject(name);
		    out.writeObject(classname);
		    out.writeObject(properties);
		} catch (IOException ex) {
		    // MarshalException is a RemoteException, so the wrapped failure leaves through the
		    // RemoteException clause below instead of becoming UnexpectedException.
		    throw new MarshalException("error marshalling arguments", ex);
		}
		// invoke sends the call and waits for the reply; if the server method threw, that
		// exception is raised here and sorted by the catch clauses below.
		ref.invoke(call);
		// done releases the RemoteCall once it has completed. A void method has no result to read
		// first.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // IllegalArgumentException and SecurityException appear in the throws clause but are
	    // runtime exceptions, so they leave through this clause.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ClassNotFoundException e) {
	    // Each declared checked exception is rethrown unchanged, so callers can catch server-side
	    // reflection and loading failures by their own types.
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InstantiationException e) {
	    throw e;
	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (InvocationTargetException e) {
	    throw e;
	} catch (Exception e) {
	    // Catches any checked exception that addLoadBalancer does not declare, which could not
	    // escape otherwise. UnexpectedException is itself a RemoteException, so callers still see
	    // only declared types.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addRemoteNetwork(String, int)
    public void addRemoteNetwork(String url, int priority)
	throws MalformedURLException, NotBoundException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// priority is boxed into an Integer because the argument array holds objects; the server
		// unboxes it for the int parameter.
		ref.invoke(this, $method_addRemoteNetwork_1, new Object[] {url, new Integer(priority)}, -4461326202282916770L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(url);
		    // On the table path the int is written as four raw bytes with writeInt and not as an
		    // object, so the server must read it with readInt at this same position, after url.
		    out.writeInt(priority);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    // URL-format and binding failures raised on the server reach the caller under their own
	    // declared types.
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so the static initializer needs no
     * extra catch; the original message is kept.
     */
    static Class loadClass(String name) {
        try {
            // Class.forName resolves the name with the class loader of this stub's class and
            // initializes the named class.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // implementation of clearAllContexts()
    public void clearAllContexts()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A method without parameters passes null for the argument array, not an empty array.
		ref.invoke(this, $method_clearAllContexts_2, null, 6053990976980496796L);
	    } else {
		// With no arguments there is nothing to write, so the call goes straight from newCall to
		// invoke.
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of clearContext(String)
    public void clearContext(String contextname)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_clearContext_3, new Object[] {contextname}, -8962208644877196077L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // A null contextname is written as a null reference and reaches the server as null;
		    // the stub does not check it.
		    out.writeObject(contextname);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of createIOMode(String, String, String)
    public void createIOMode(String classname, String inputprocessor, String defaultformat)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The three strings keep their declared order. The server cannot tell them apart by type,
		// so swapping two would silently reassign them.
		ref.invoke(this, $method_createIOMode_4, new Object[] {classname, inputprocessor, defaultformat}, 2744838070494494351L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(classname);
		    out.writeObject(inputprocessor);
		    out.writeObject(defaultformat);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of createLocalContextStore(String, Properties)
    public void createLocalContextStore(String classname, Properties properties)
	throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InstantiationException, NoSuchMethodException, SecurityException, InvocationTargetException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The properties object is marshalled with the call. Any value stored in it must itself be
		// serializable, or writing fails with MarshalException.
		ref.invoke(this, $method_createLocalContextStore_5, new Object[] {classname, properties}, 1224381874678950647L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(classname);
		    out.writeObject(properties);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ClassNotFoundException e) {
	    // As in addLoadBalancer, the reflection and loading exceptions the server may raise are
	    // passed through unchanged.
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InstantiationException e) {
	    throw e;
	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (InvocationTargetException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of createLocalNetwork(String, int, String)
    public void createLocalNetwork(String filename, int priority, String remotecontextstore)
	throws OPALParseException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The array order filename, priority, remotecontextstore must match the declared
		// parameters, with priority boxed in the middle.
		ref.invoke(this, $method_createLocalNetwork_6, new Object[] {filename, new Integer(priority), remotecontextstore}, 2507970211812702385L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(filename);
		    // writeInt sits between two writeObject calls. The server reads object, int, object in
		    // that order, so moving this line would misalign every value after it.
		    out.writeInt(priority);
		    out.writeObject(remotecontextstore);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (OPALParseException e) {
	    // A parse failure on the server reaches the caller as OPALParseException rather than
	    // wrapped.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getAllContexts()
    public Hashtable getAllContexts()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The reflective invoke returns Object. The cast throws ClassCastException if the server
		// returns anything other than a Hashtable, and that exception leaves through the
		// RuntimeException clause.
		return (Hashtable)ref.invoke(this, $method_getAllContexts_7, null, 6789386662870018322L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		// The result is read only after invoke has returned, from the call's input stream rather
		// than the output stream used for arguments.
		ref.invoke(call);
		Object $result;
		try {
		    ObjectInput in = call.getInputStream();
		    // readObject may need the result's classes locally. If one is missing, its
		    // ClassNotFoundException becomes an UnmarshalException below.
		    $result = in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    // done runs in finally, so the call is released even when reading the result fails.
		    ref.done(call);
		}
		return (Hashtable) $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getContext(String)
    public Context getContext(String contextname)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A null reply casts to null without error; the stub adds no check of its own.
		return (Context)ref.invoke(this, $method_getContext_8, new Object[] {contextname}, 4947625712576347006L);
	    } else {
		// Index 8 must match operations[8], the getContext signature. The table is in alphabetical
		// order, so inserting a method shifts every later index here and in the methods that use
		// them.
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(contextname);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		Object $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return (Context) $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getData()
    public ManagerData getData()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The reply is cast to ManagerData. A reply of another type fails with ClassCastException,
		// which passes through as a runtime exception.
		return (ManagerData)ref.invoke(this, $method_getData_9, null, 8233245424877970338L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		ref.invoke(call);
		Object $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return (ManagerData) $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getRemoteContextStore()
    public String getRemoteContextStore()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Returns the server's String reply as is; a null reply stays null.
		return (String)ref.invoke(this, $method_getRemoteContextStore_10, null, -3187843784406196951L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		ref.invoke(call);
		Object $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return (String) $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getURL()
    public String getURL()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Like getRemoteContextStore, this reads one String reply. The Method handle comes from
		// NaturalInteractionRemoteObjectInterface, not SDFManagerInterface.
		return (String)ref.invoke(this, $method_getURL_11, null, -1842225981409839707L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		ref.invoke(call);
		Object $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return (String) $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of interpretQuery(String, String, String)
    public String interpretQuery(String query, String user, String format)
	throws UnsupportedFormatException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Sends query, user and format in declared order and returns the server's String reply
		// unchanged.
		return (String)ref.invoke(this, $method_interpretQuery_12, new Object[] {query, user, format}, -5775666328912529260L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(query);
		    out.writeObject(user);
		    out.writeObject(format);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		Object $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return (String) $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnsupportedFormatException e) {
	    // An UnsupportedFormatException from the server is passed on unchanged, so callers can
	    // handle a rejected format by type.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of isAlive()
    public boolean isAlive()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The boolean reply arrives boxed as a Boolean and booleanValue unboxes it. A null reply
		// would throw NullPointerException here, which leaves through the RuntimeException clause.
		return ((Boolean)ref.invoke(this, $method_isAlive_13, null, -7806089699036536482L)).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    // On the table path the primitive result is read raw with readBoolean, not readObject.
		    // No class loading is involved, so only IOException needs catching.
		    $result = in.readBoolean();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of isNetworkAlive()
    public boolean isNetworkAlive()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Same unboxing as isAlive, but the Method handle comes from SDFManagerInterface.
		return ((Boolean)ref.invoke(this, $method_isNetworkAlive_14, null, -5267196454399983961L)).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of kill()
    public void kill()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Takes no argument and returns no result; the reply only signals completion or carries a
		// server-side exception.
		ref.invoke(this, $method_kill_15, null, -556565808393701815L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of reloadLocalNetwork()
    public void reloadLocalNetwork()
	throws OPALParseException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Although it takes no arguments, the server may still fail with OPALParseException, which
		// is rethrown by type below.
		ref.invoke(this, $method_reloadLocalNetwork_16, null, -6945604920493766255L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (OPALParseException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeIOMode()
    public void removeIOMode()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Takes no argument and returns no result; only index 17 and the identifier distinguish it
		// from the other no-argument void calls.
		ref.invoke(this, $method_removeIOMode_17, null, 5781564802797042720L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeLoadBalancer(String)
    public void removeLoadBalancer(String name)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// name is the only argument, wrapped in a one-element array.
		ref.invoke(this, $method_removeLoadBalancer_18, new Object[] {name}, -6934261434627414322L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(name);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeLocalContextStore()
    public void removeLocalContextStore()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Like removeIOMode, nothing is sent but the method selection itself.
		ref.invoke(this, $method_removeLocalContextStore_19, null, -5225642353489426206L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeLocalNetwork()
    public void removeLocalNetwork()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No argument and no result; index 20 on the table path.
		ref.invoke(this, $method_removeLocalNetwork_20, null, 5003539651460957302L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeRemoteNetwork(String)
    public void removeRemoteNetwork(String url)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// url is the only argument; operation 21 in the table.
		ref.invoke(this, $method_removeRemoteNetwork_21, new Object[] {url}, 8979942724816519773L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // url is written as a single object; a marshalling failure becomes MarshalException.
		    out.writeObject(url);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of replaceLoadBalancer(String, String, Properties)
    public void replaceLoadBalancer(String name, String classname, Properties properties)
	throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InstantiationException, NoSuchMethodException, SecurityException, InvocationTargetException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Same arguments and order as addLoadBalancer; only the Method, the identifier and the
		// table index 22 differ.
		ref.invoke(this, $method_replaceLoadBalancer_22, new Object[] {name, classname, properties}, -5888712912116412487L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(name);
		    out.writeObject(classname);
		    out.writeObject(properties);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ClassNotFoundException e) {
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InstantiationException e) {
	    throw e;
	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (InvocationTargetException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of replaceRemoteNetwork(String, String, int)
    public void replaceRemoteNetwork(String oldnetworkname, String url, int priority)
	throws MalformedURLException, NotBoundException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The int priority is boxed and placed third, matching writeInt as the third value on the
		// table path.
		ref.invoke(this, $method_replaceRemoteNetwork_23, new Object[] {oldnetworkname, url, new Integer(priority)}, -5377434153199988452L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Both values are strings, so only their order tells the network being replaced apart
		    // from its new address.
		    out.writeObject(oldnetworkname);
		    out.writeObject(url);
		    out.writeInt(priority);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of rescueContext(String, String)
    public void rescueContext(String contextname, String networkurl)
	throws MalformedURLException, NotBoundException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// contextname and networkurl go in declared order. URL and binding failures raised by the
		// server come back by type.
		ref.invoke(this, $method_rescueContext_24, new Object[] {contextname, networkurl}, -6555358066893247395L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(contextname);
		    out.writeObject(networkurl);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of saveConfig()
    public void saveConfig()
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Takes no argument. Server-side I/O failures come back as IOException.
		ref.invoke(this, $method_saveConfig_25, null, 7461783580896618790L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    // RemoteException extends IOException, so its clause must come before the IOException
	    // clause. In the reverse order this clause would be unreachable and the code would not
	    // compile.
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setRemoteContextStore(String)
    public void setRemoteContextStore(String url)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// url is sent as a single object; no result is read.
		ref.invoke(this, $method_setRemoteContextStore_26, new Object[] {url}, 5419072866641250182L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(url);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setURL(String)
    public void setURL(String url)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Same shape as setRemoteContextStore, but the Method comes from
		// NaturalInteractionRemoteObjectInterface.
		ref.invoke(this, $method_setURL_27, new Object[] {url}, 6894067138308685690L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(url);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of start()
    public void start()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No argument and no result; the Method is taken from
		// NaturalInteractionRemoteObjectInterface.
		ref.invoke(this, $method_start_28, null, -8025343665958530775L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of startMemoryLeak()
    public void startMemoryLeak()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Sends the call with no argument, reads nothing back, and uses index 29 on the table
		// path.
		ref.invoke(this, $method_startMemoryLeak_29, null, -6358809164666688148L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of stop()
    public void stop()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No argument and no result; index 30 on the table path.
		ref.invoke(this, $method_stop_30, null, -2856118408655404442L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of updateContext(String, Context)
    public void updateContext(String contextname, Context context)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Context is marshalled after contextname. It must be serializable or a remote object, or
		// marshalling fails.
		ref.invoke(this, $method_updateContext_31, new Object[] {contextname, context}, 9165936096455487039L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(contextname);
		    // Writing a Context that cannot be marshalled raises IOException, which becomes
		    // MarshalException.
		    out.writeObject(context);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of updateIOMode(String, String, String)
    public void updateIOMode(String classname, String inputprocessor, String defaultformat)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Same argument order as createIOMode: classname, inputprocessor, defaultformat.
		ref.invoke(this, $method_updateIOMode_32, new Object[] {classname, inputprocessor, defaultformat}, 5768983674163048162L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(classname);
		    out.writeObject(inputprocessor);
		    out.writeObject(defaultformat);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of updateLocalNetwork(String, int, String)
    public void updateLocalNetwork(String filename, int priority, String remotecontextstore)
	throws OPALParseException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Boxes priority in the middle of the array, exactly as createLocalNetwork does.
		ref.invoke(this, $method_updateLocalNetwork_33, new Object[] {filename, new Integer(priority), remotecontextstore}, -177213857751685504L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(filename);
		    // The int goes out raw between the two strings; the server must read object, int,
		    // object.
		    out.writeInt(priority);
		    out.writeObject(remotecontextstore);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (OPALParseException e) {
	    // Parse failures on the server pass through as OPALParseException, as in
	    // createLocalNetwork and reloadLocalNetwork.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}

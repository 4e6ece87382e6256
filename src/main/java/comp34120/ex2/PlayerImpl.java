/*
 * Connects a player while it is constructed: it finds the platform in the local registry, binds
 * itself under its type's name and registers, so the platform must be running first. Subclasses
 * only implement proceedNewDay, using m_platformStub.
 */
package comp34120.ex2;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base of every player: a leader extends it in its own program, the followers inside the platform.
 */
public abstract class PlayerImpl extends UnicastRemoteObject implements Player {
	protected final PlayerType m_type;
	protected final Platform m_platformStub;
	
	protected PlayerImpl(PlayerType p_type, String p_name) throws RemoteException, NotBoundException {
		m_type = p_type;
		final Registry l_registry = LocateRegistry.getRegistry("localhost");
		m_platformStub = (Platform)l_registry.lookup(PlatformImpl.s_name);
		// Bound before registering, since the platform looks the player up under its type's name.
		l_registry.rebind(p_type.toString(), this);
		m_platformStub.registerPlayer(p_type, p_name);
	}
	
	/**
	 * Unexporting lets a leader's process end once the platform closes.
	 */
	@Override
	public void goodbye() throws RemoteException {
		// Forced, since goodbye is itself a call in progress on this object, and an unforced
		// unexport would then refuse.
		UnicastRemoteObject.unexportObject(this, true);
	}
}

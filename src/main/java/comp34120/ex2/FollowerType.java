/*
 * Names the three follower kinds and builds the matching player for a kind; s_followerTypes caches
 * values() for the GUI's combo box, and a null kind makes the switch throw.
 */
package comp34120.ex2;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

enum FollowerType {
	Mk1,Mk2,Mk3;
	
	final static FollowerType[] s_followerTypes = values();
	
	static Player createFollower(FollowerType p_type) throws RemoteException, NotBoundException {
		PlayerImpl l_follower = null;
		switch (p_type) {
			case Mk1:
				l_follower = new FollowerMk1();
				break;
			case Mk2:
				l_follower = new FollowerMk2();
				break;
			case Mk3:
				l_follower = new FollowerMk3();
				break;
		}
		return l_follower;
	}
}

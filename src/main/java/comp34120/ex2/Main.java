/*
 * Starts the program by creating the platform and then one Mk1 follower; neither reference is
 * kept, so both are made only for what their constructors do.
 */
package comp34120.ex2;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

final class Main {
    private Main() {
    }

    private static void initPlatform() throws RemoteException, IOException {
        new PlatformImpl();
    }

    private static void initFollowers() throws RemoteException, NotBoundException {
        FollowerType.createFollower(FollowerType.Mk1);
    }

    public static void main(String[] p_args) throws IOException, RemoteException, NotBoundException {
        initPlatform();
        initFollowers();
    }
}

/*
 * STAND-IN for the web-start host's launch of the program (the host does not run it here):
 *     java -cp target/classes:/usr/share/icedtea-web/javaws.jar webstart.Launcher [FILE...]
 * When the program already runs, the arguments go to it (see SingleInstanceServices) and this
 * launch ends; else the host's services are installed and the program's start runs.
 */
package webstart;

import java.io.IOException;

import javax.jnlp.ServiceManager;

public class Launcher {
    public static void main(String[] args) throws IOException {
        String program = unnamed.Main.class.getName();
        if (SingleInstanceServices.handOn(program, args))
            return;
        ServiceManager.setServiceManagerStub(new SingleInstanceServices(program));
        unnamed.Main.main(args);
    }
}

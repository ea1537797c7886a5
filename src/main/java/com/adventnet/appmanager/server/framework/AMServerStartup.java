package com.adventnet.appmanager.server.framework;

import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;

/**
 * Licence step of the start: validates the installed licence (classes/AdventNetLicense.xml) for
 * its registered user and, where no edition is licensed, tries the free licence. A refused
 * validation changes nothing; the licence framework decides.
 */
public class AMServerStartup {

    /**
     * @param args home folder, database_params.conf, and the start flags of StartServer
     * @param mode the Windows console mode StartServer chose (0 when not on a console)
     */
    public static void main(String[] args, int mode) throws Exception {
        String home = args != null && args.length > 0 ? args[0] : ".";
        String licence = "." + File.separator + "classes" + File.separator + "AdventNetLicense.xml";
        if (new File(licence).exists()) {
            String user = Wield.getInstance().getUserName();
            if (user != null && Validation.getInstance().doValidation(home, user, licence, false, true)) {
                FreeEditionDetails.getFreeEditionDetails().update();
                return;
            }
        }
        System.out.println("AMServerStartup : no valid licence installed (mode " + mode + ")");
    }

    /** Tries the free licence (classes/FreeLicense.xml) and reloads the edition details. */
    public static void initFreeEdition() {
        try {
            String home = new File(".").getCanonicalPath();
            String free = "." + File.separator + "classes" + File.separator + "FreeLicense.xml";
            if (new File(free).exists() && Validation.getInstance().doValidation(home, "Evaluation User", free, false, true)) {
                Validation.getInstance().copyLicenseFile(home, free);
                FreeEditionDetails.getFreeEditionDetails().update();
            }
        } catch (Exception e) {
            System.out.println("AMServerStartup : free licence not applied : " + e.getMessage());
        }
    }
}

package galnovio.quickcontrol.controlpanel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ForegroundAppUtil {

    private static final String PACKAGE_NAME = "[a-zA-Z_][a-zA-Z0-9_]*(\\.[a-zA-Z_][a-zA-Z0-9_]*)+";

    /**
     * The package name of the app in front, found in /proc: a process whose command line is a
     * package name (a ":service" suffix dropped), whose oom_score_adj is 0 and whose cgroup is not
     * a background one. "" when there is none.
     */
    public static String getForegroundApp() {
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return "";
        }
        for (File file : files) {
            if (!file.getName().matches("\\d+")) {
                continue;
            }
            try {
                String packageName = read(new File(file, "cmdline")).split("\0")[0].split(":")[0];
                if (!packageName.matches(PACKAGE_NAME)
                        || !read(new File(file, "oom_score_adj")).trim().equals("0")) {
                    continue;
                }
                String cgroup = read(new File(file, "cgroup"));
                if (!cgroup.contains("bg_non_interactive") && !cgroup.contains("background")) {
                    return packageName;
                }
            } catch (IOException e) {
                // The process ended while it was read.
            }
        }
        return "";
    }

    private static String read(File pFile) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(pFile));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}

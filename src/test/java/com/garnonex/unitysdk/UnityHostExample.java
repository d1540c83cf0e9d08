/*
 * Reads a text file of calls, one per line, each the name of a public nfree_* method of
 * NFreeUnityPlayerActivity followed by '|'-separated arguments, and invokes them by reflection in
 * file order. Before the loop it starts NFreeServer on port 18001, launches the activity and binds
 * the stores. After each call it waits with UnityHost.Settle, prints the return value when the
 * method has one, then prints only the Unity messages that appeared since the last print, tracked
 * by nPrinted. Text after '#' is dropped and blank lines are skipped.
 */
package com.garnonex.unitysdk;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Plays the Unity game's C# side: launches the activity, then calls the static nfree_* methods
 * listed in a calls file by name, as AndroidJavaClass.CallStatic does, and prints what comes back.
 * Run by name: mvn test -Dtest=UnityHostExample -Dcalls=src/test/resources/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void runCalls() throws Exception {
        NFreeServer kServer = NFreeServer.start(18001);
        try {
            UnityHost.Launch();
            UnityHost.BindStores();
            List<String> kLines = Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/unity-calls.txt")), StandardCharsets.UTF_8);
            int nPrinted = 0;
            for (String szLine : kLines) {
                int nComment = szLine.indexOf('#');
                String szCall = (nComment < 0 ? szLine : szLine.substring(0, nComment)).trim();
                if (szCall.isEmpty()) continue;

                // The -1 limit keeps trailing empty fields, so "name|a|" passes an empty last
                // argument; the argument count is the number of parts minus the name.
                String[] szParts = szCall.split("\\|", -1);
                Method kMethod = Find(szParts[0], szParts.length - 1);
                Class<?>[] kTypes = kMethod.getParameterTypes();
                Object[] kArgs = new Object[kTypes.length];
                for (int i = 0; i < kTypes.length; i++) {
                    kArgs[i] = Convert(kTypes[i], szParts[i + 1]);
                }
                Object kReturn = kMethod.invoke(null, kArgs);
                System.out.println("> " + szCall + (kMethod.getReturnType() == void.class ? "" : "  =>  " + kReturn));

                UnityHost.Settle();
                List<String> kMessages = UnityHost.Messages();
                for (; nPrinted < kMessages.size(); nPrinted++) {
                    System.out.println("  UnitySendMessage " + kMessages.get(nPrinted));
                }
            }
        } finally {
            kServer.stop();
        }
    }

    /**
     * Arguments are plain text, so a method is matched by name and parameter count only, and the
     * first public method that fits is taken.
     */
    private static Method Find(String szName, int nArgs) throws NoSuchMethodException {
        for (Method kMethod : NFreeUnityPlayerActivity.class.getMethods()) {
            if (kMethod.getName().equals(szName) && kMethod.getParameterTypes().length == nArgs) return kMethod;
        }
        throw new NoSuchMethodException(szName + " with " + nArgs + " arguments");
    }

    /**
     * Each primitive parameter is parsed from the text and any other type, such as String, gets
     * the text as it stands; a malformed number throws NumberFormatException, and parseBoolean
     * gives false for anything but "true" in any letter case.
     */
    private static Object Convert(Class<?> kType, String szValue) {
        if (kType == int.class) return Integer.parseInt(szValue);
        if (kType == long.class) return Long.parseLong(szValue);
        if (kType == float.class) return Float.parseFloat(szValue);
        if (kType == boolean.class) return Boolean.parseBoolean(szValue);
        return szValue;
    }
}

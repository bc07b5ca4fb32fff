/*
 * Runs the app as a JUnit test and drives it from standard input. main starts the server through
 * Device.serve and runs session under JUnit. It prints each failure's trace, then exits with 0 on
 * success and 1 otherwise. session hands each command to the current Device, and a restart
 * replaces that Device for every later command. Bad input prints the usage, other failures print a
 * stack trace, and in both cases the loop goes on to the next line.
 */
package com.evroro.dmsapollo.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app under Robolectric from its launcher activity, against the stub server,
 * and walks it by the commands read from standard input, one a line (see USAGE; '#' starts a
 * comment). main starts the stub server, then runs session() under the Robolectric runner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String USAGE = "commands: screen | type ID TEXT | click ID | item ID N | swipe ID N | menu ID | back | wait"
            + " | shot FILE | gps LAT LNG ACCURACY [mock] | photo | token TEXT | restart | quit";

    public static void main(String[] args) throws IOException {
        Device.serve();
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws IOException {
        // Writes to the process's own standard output descriptor, flushing on every println, so
        // each reply appears as soon as its command ends.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Device device = Device.launch(out);
        out.println(USAGE);
        // Reaching the end of input ends the session just as quit does.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            // The limit of three keeps spaces in the last word: "type name Ann Lee" splits into
            // "type", "name" and "Ann Lee".
            String[] word = line.split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "screen":
                        out.print(device.screen());
                        break;
                    case "type":
                        device.type(word[1], word.length > 2 ? word[2] : "");
                        break;
                    case "click":
                        device.click(word[1]);
                        break;
                    case "item":
                        device.item(word[1], Integer.parseInt(word[2]));
                        break;
                    case "swipe":
                        device.swipe(word[1], Integer.parseInt(word[2]));
                        break;
                    case "menu":
                        device.menu(word[1]);
                        break;
                    case "back":
                        device.back();
                        break;
                    case "wait":
                        out.println(device.settle(60) ? "settled" : "still busy after 60 s");
                        break;
                    case "shot":
                        // Skips the five characters of "shot " and keeps the rest, spaces
                        // included, as the path; a bare "shot" throws an IndexOutOfBoundsException
                        // and the usage is printed.
                        device.shot(new File(line.substring(5).trim()));
                        break;
                    case "gps":
                        // Split without a limit, because gps takes up to four words after the
                        // command, the fourth being the optional "mock".
                        String[] fix = line.split("\\s+");
                        device.gps(Double.parseDouble(fix[1]), Double.parseDouble(fix[2]), Float.parseFloat(fix[3]),
                                fix.length > 4 && fix[4].equals("mock"));
                        break;
                    case "photo":
                        device.photo();
                        break;
                    case "token":
                        device.token(word[1]);
                        break;
                    case "restart":
                        device = device.restart();
                        break;
                    case "quit":
                        return;
                    default:
                        out.println(USAGE);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                out.println("error: " + e.getMessage() + "\n" + USAGE);
            } catch (RuntimeException | IOException e) {
                out.println("the app failed:");
                e.printStackTrace(out);
            }
        }
    }
}

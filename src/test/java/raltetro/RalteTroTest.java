/*
 * Runs the program as a separate Java process in a temporary folder and checks how it rewrites
 * survey.csv there. Each data test writes the file through compress, which calls run and reads the
 * file back. run asserts exit code 0 and returns what the process wrote to standard error, which
 * the error test searches for log text.
 */
package raltetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RalteTroTest {

    /**
     * Written as the first line of every survey and expected back unchanged.
     */
    private static final String HEADER = "Zug,Bahnhof,Auslastung,Befragungen,Datum,Uhrzeit,Richtung";

    /**
     * A fresh folder per test serves as working directory, so the program finds survey.csv by its
     * relative name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    //Startet RalteTro wie ein Benutzer im Testordner und liefert die Fehlerausgabe
    private String run() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // English locale keeps the log level text "SEVERE" that the error test matches; the
        // encoding test relies on UTF-8 being the default charset.
        Process p = new ProcessBuilder(java, "-Duser.language=en", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "raltetro.RalteTro")
                .directory(folder.getRoot()).start();
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit code 0 is required even when the program only logs an error.
        assertEquals(0, p.waitFor());
        return err;
    }

    //Schreibt survey.csv, startet das Programm und liefert die neue Datei
    private String compress(String... lines) throws Exception {
        Path survey = folder.getRoot().toPath().resolve("survey.csv");
        // A trailing newline is written, yet the expected outputs end without one.
        Files.writeString(survey, HEADER + "\n" + String.join("\n", lines) + "\n");
        run();
        return Files.readString(survey);
    }

    @Test
    public void mergesSameTrainAndStation() throws Exception {
        String result = compress(
                "ICE1,Bern,2.0,1,d1,t1,Nord",
                "ICE1,Basel,3,2,d2,t2,Sued",
                "ICE1,Bern,4.0,3,d3,t3,Ost",
                "IC2,Bern,1.0,1,d4,t4,West",
                "IC2,Basel,1.0,1,d5,,");
        // Bern rows merge as a weighted mean, (2.0·1 + 4.0·3)/4 = 3.5, counts summing to 4,
        // keeping the first row's date, time and direction; single rows keep their text, such as
        // "3"; a blank line separates trains.
        assertEquals(HEADER + "\n"
                + "ICE1,Bern,3.5,4,d1,t1,Nord\n"
                + "ICE1,Basel,3,2,d2,t2,Sued\n"
                + "\n"
                + "IC2,Bern,1.0,1,d4,t4,West\n"
                + "IC2,Basel,1.0,1,d5,,", result);
    }

    @Test
    public void unknownScoreYieldsOtherScore() throws Exception {
        String result = compress(
                "1,A,?,2,a1,a1,a1",
                "1,A,5.0,1,a2,a2,a2",
                "1,B,2.5,1,b1,b1,b1",
                "1,B,?,4,b2,b2,b2",
                "1,C,?,1,c1,c1,c1",
                "1,C,?,2,c2,c2,c2",
                "1,A,2.0,1,a3,a3,a3");
        // Rows scored "?" add only their count: A gives (5.0+2.0)/2 = 3.5 with count 2+1+1 = 4; C
        // has no score, so it stays "?" with count 3.
        assertEquals(HEADER + "\n"
                + "1,A,3.5,4,a1,a1,a1\n"
                + "1,B,2.5,5,b1,b1,b1\n"
                + "1,C,?,3,c1,c1,c1", result);
    }

    @Test
    public void missingOrUnreadableSurveyIsLoggedAndNothingWritten() throws Exception {
        String err = run();
        assertTrue(err, err.contains("SEVERE") && err.contains("java.io.FileNotFoundException: survey.csv"));
        assertFalse(new File(folder.getRoot(), "survey.csv").exists());
        //ISO-8859-1-Datei unter UTF-8: Lesefehler, Datei bleibt unverändert
        Path survey = folder.getRoot().toPath().resolve("survey.csv");
        byte[] latin1 = (HEADER + "\n1,M\u00fcnchen,1.0,1,d,t,r\n1,Bern,1.0,1,d,t,r\n").getBytes(StandardCharsets.ISO_8859_1);
        Files.write(survey, latin1);
        err = run();
        assertTrue(err, err.contains("SEVERE") && err.contains("MalformedInputException"));
        // A failed read must leave the bytes untouched.
        assertArrayEquals(latin1, Files.readAllBytes(survey));
    }
}

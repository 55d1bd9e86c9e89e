package raltetro;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RalteTro {

    public static void main(String[] args) {
        try {
            //Einlesen der Umfragedaten
            String filename = "survey.csv";
            Scanner sc = new Scanner(new File(filename));
            List<String> lines = new ArrayList<>();
            while (sc.hasNextLine()){
                lines.add(sc.nextLine());
            }
            //Lesefehler (z. B. andere Zeichenkodierung) melden, statt die Datei gekürzt zu überschreiben
            if (sc.ioException() != null)
                throw sc.ioException();

            //Umfragedaten Formatierung in A,B,C
            List<String[]> linesCsv = new ArrayList<>();
            // The limit -1 keeps trailing empty fields, so rows ending in empty columns still
            // reach index 6.
            for (int i=0;i<lines.size();i++)
                if (lines.get(i).contains(","))
                    linesCsv.add(lines.get(i).split(",", -1));
            //Umfragedaten Formatierung, Kompression
            //Befragungen mit bekannter Auslastung je zusammengefasster Zeile, Gewicht für den Mittelwert
            Map<String[], Integer> scored = new HashMap<>();
            // Row 0 is the header and is never merged. The bound is re-read on each pass because
            // removals shrink the list, and the last row has no later partner.
            for (int i=1;i<linesCsv.size()-1;i++){
                for (int j=i+1;j<linesCsv.size();j++){
                    // Rows with equal columns 0 and 1 are merged into the earlier row. Every data
                    // row needs at least four fields, or indexing throws.
                    if (linesCsv.get(i)[0].equals(linesCsv.get(j)[0])&&linesCsv.get(i)[1].equals(linesCsv.get(j)[1])){
                        String crowdingScoreTotal,crowdingScore1=linesCsv.get(i)[2],crowdingScore2=linesCsv.get(j)[2];
                        //Gewichte: Befragungen mit bekannter Auslastung, bei ? keine
                        int weight1="?".equals(crowdingScore1)?0:scored.getOrDefault(linesCsv.get(i),Integer.parseInt(linesCsv.get(i)[3])),weight2="?".equals(crowdingScore2)?0:Integer.parseInt(linesCsv.get(j)[3]);

                        //Crowdingscore vereinheitlichen
                        if ("?".equals(crowdingScore1)&&"?".equals(crowdingScore2))
                            crowdingScoreTotal="?";
                        else if ("?".equals(crowdingScore1))
                            crowdingScoreTotal=crowdingScore2;
                        else if ("?".equals(crowdingScore2))
                            crowdingScoreTotal=crowdingScore1;
                        else
                            crowdingScoreTotal=Double.toString((weight1*Double.parseDouble(crowdingScore1)+weight2*Double.parseDouble(crowdingScore2))/(weight1+weight2));
                        //Formatierung, Alte Zeile mit neuer Zeile überschreiben
                        {
                            //Array mit neuen Werten
                            String[] newArr = linesCsv.get(i);
                            //Crowdscore Total
                            newArr[2] = crowdingScoreTotal;
                            //Anzahl an Befragungen erhöhen
                            newArr[3] = Integer.toString(Integer.parseInt(newArr[3]) + Integer.parseInt(linesCsv.get(j)[3]));
                            //Gewicht der zusammengefassten Zeile merken
                            scored.put(newArr, weight1 + weight2);
                            //Zeile überschreiben
                            linesCsv.set(i,newArr);
                            //Duplikaten löschen
                            linesCsv.remove(j);
                            //Nachgerückte Zeile ebenfalls prüfen
                            j--;
                        }
                    }
                }
            }
            //String Builder initialisieren
            StringBuilder sb = new StringBuilder();
            //Titel des Schemas
            sb.append(linesCsv.get(0)[0]).append(",").append(linesCsv.get(0)[1]).append(",").append(linesCsv.get(0)[2]).append(",").append(linesCsv.get(0)[3]).append(",").append(linesCsv.get(0)[4]).append(",").append(linesCsv.get(0)[5]).append(",").append(linesCsv.get(0)[6]);
            //Rest des Schemas
            String lastTrainnumber = "";
            // An extra newline when column 0 changes leaves a blank line before each new train
            // number.
            for (int i=1;i<linesCsv.size();i++){
                //Nächste Zugnummer in neuer Zeile
                if (!lastTrainnumber.equals(linesCsv.get(i)[0]))
                    sb.append("\n");
                //Alle Werte der Umfrage ergänzen, mit , trennen
                for (int j=0;j<7;j++) {
                    sb.append(linesCsv.get(i)[j]);
                    // The last row gets no trailing newline.
                    if (j != 6)
                        sb.append(",");
                    else if (i != linesCsv.size() - 1)
                        sb.append("\n");
                }
                lastTrainnumber= linesCsv.get(i)[0];
            }
            //Datei überschreiben
            try(PrintWriter out = new PrintWriter(filename)) {
                out.print(sb.toString());
            }
        } catch (IOException ex) {
            // A read failure ends here before the file is rewritten.
            Logger.getLogger(RalteTro.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

/*
 * Stand-in: puts the survey workbooks the inspection-server stand-in holds
 * (stubs/server/data/surveys/*.xls) into the Azurite blob container the app downloads its survey
 * .xls from (the app's settings R.string.storageConnectionString / R.string.containerref), using
 * the azure-storage library. Called by stubs/start.sh (main) and StandIns.azurite().
 */
package standin;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class SurveyBlobs {

    /** Azurite's well-known development account, as in the app's R.string.storageConnectionString. */
    public static final String CONNECTION = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;"
            + "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;"
            + "BlobEndpoint=http://127.0.0.1:10000/devstoreaccount1;";
    /** The app's R.string.containerref. */
    public static final String CONTAINER = "generali";

    /** Creates the container when missing and uploads every .xls of the folder under its file name. */
    public static void publish(String connectionString, String container, Path surveys) throws Exception {
        CloudBlobContainer blobs = CloudStorageAccount.parse(connectionString).createCloudBlobClient()
                .getContainerReference(container);
        blobs.createIfNotExists();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(surveys, "*.xls")) {
            for (Path file : dir) {
                blobs.getBlockBlobReference(file.getFileName().toString()).uploadFromFile(file.toString());
            }
        }
    }

    /** The default surveys into the default container. */
    public static void publish() {
        try {
            publish(CONNECTION, CONTAINER, SoapService.defaultSurveys());
        } catch (Exception e) {
            throw new IllegalStateException("could not put the surveys into Azurite", e);
        }
    }

    /** Waits (up to 30 s) for Azurite on 127.0.0.1:10000, then publishes. */
    public static void main(String[] args) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 10000), 500);
                break;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        publish();
        System.out.println("surveys in Azurite container " + CONTAINER);
    }
}

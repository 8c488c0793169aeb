package com.adventnet.tools.update.util;

import com.zoho.tools.util.OSCheckUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class FileAttributes {
    private static final Logger LOG = Logger.getLogger(FileAttributes.class.getName());

    /**
     * Get the file attributes for a given file based on its extension.
     *
     * @param file          The file to check.
     * @param fileExtension The file extension.
     * @param certificatesNames The expected certificate names.
     * @return The file attribute.
     * @throws Exception If any exception occurs.
     */
    static String getFileAttribute(File file, String fileExtension, List<String> certificatesNames) throws Exception {
        switch (fileExtension) {
            case "jar":
                return getJarFileAttribute(file, certificatesNames);
            case "exe":
            case "dll":
                return readCNFromFile(file);
            default:
                return "unknown";
        }
    }

    /**
     * Get jar file attribute.
     *
     * @param jarFile jar file.
     * @return file attribute
     */
    private static String getJarFileAttribute(File jarFile, List<String> certificateNames) {
        try (JarFile jar = new JarFile(jarFile)) {
            if (DetectCrossRegionFiles.getThirdPartyJars().contains(jarFile.getName())) {
                return "third_party";
            }
            JarEntry manifestEntry = jar.getJarEntry("META-INF/MANIFEST.MF");
            if (manifestEntry != null) {
                List<String> certNames = extractCNFromJarSignature(jar);
                // This is a substring test against the first expected name only, and the call
                // throws if certificateNames is empty.
                boolean isSigned = !certNames.isEmpty() && certNames.stream().anyMatch(name -> name.contains(certificateNames.get(0)));
                try (InputStream inputStream = jar.getInputStream(manifestEntry);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("Implementation-Region:")) {
                            // The limit of 2 keeps any further colons inside the value.
                            String region = line.split(":", 2)[1].trim();
                            if ("US".equals(region) || (isSigned)) {
                                return "US";
                            }
                        }
                    }
                    // No US region found in the manifest: a signed jar is still US, as above, any
                    // other is global.
                    if (isSigned) {
                        return "US";
                    }
                    return "GLOBAL";
                }
            }
        } catch (IOException e) {
            return "unknown";
        }
        return "unknown";
    }

    /**
     * Reads the Common Name (CN) from a file.
     *
     * @param file The file to read from.
     * @return The Common Name (CN) extracted from the file.
     * @throws IOException If an I/O error occurs while reading the file.
     */
    private static String readCNFromFile(File file) throws IOException {
        StringBuilder output = readFileContent(file);
        return extractCNsFromKeytoolOutput(output.toString());
    }

    /**
     * Extract CN from jar archive.
     *
     * @param jar jar archive.
     * @return CN file.
     */
    private static List<String> extractCNFromJarSignature(JarFile jar) {
        List<String> certificateNames = new ArrayList<>();
        try {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName().toUpperCase();

                if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
                        List<X509Certificate> x509Certificates = certificates.stream().map(c -> (X509Certificate) c).collect(Collectors.toList());
                        X509Certificate[] certs = x509Certificates.toArray(new X509Certificate[0]);
                        if (certs != null && certs.length > 0) {
                            certificateNames.addAll(extractCNsFromCertificates(certs));
                            return certificateNames;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return Collections.emptyList();
        }
        return certificateNames;
    }

    /**
     * Extract CN from attribute certificate.
     *
     * @param certificates attribute certificate.
     * @return CN list
     */
    private static List<String> extractCNsFromCertificates(X509Certificate[] certificates) {
        List<String> cnList = new ArrayList<>();
        if (certificates != null) {
            for (X509Certificate cert : certificates) {
                String subjectDN = cert.getSubjectDN().getName();
                // Splitting on commas assumes no escaped commas in values. A CN containing one
                // would be cut short.
                String[] attributes = subjectDN.split(",");
                for (String attribute : attributes) {
                    attribute = attribute.trim();
                    if (attribute.startsWith("CN=")) {
                        cnList.add(attribute.substring(3));
                    }
                }
            }
        }
        return cnList;
    }

    /**
     * Runs osslsigncode verify on the file and collects its output.
     *
     * @param file The file to verify.
     * @return A StringBuilder containing the verification output.
     * @throws IOException If an I/O error occurs.
     */
    private static StringBuilder readFileContent(File file) throws IOException {
        StringBuilder output = new StringBuilder();
        // Skip checking for windows platform.
        if (OSCheckUtil.isWindowsPlatform()) {
            LOG.log(Level.INFO, "Skipping DLL check for windows environment.");
        } else {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Process[] processHolder = new Process[]{null}; // Process holder
            Future<?> executorFuture = executor.submit(() -> {
                try {
                    List<String> commandList = new ArrayList<>();
                    commandList.add("osslsigncode");
                    commandList.add("verify");
                    commandList.add("-ignore-cdp");
                    commandList.add("-in");
                    commandList.add(file.getAbsolutePath());
                    ProcessBuilder builder = new ProcessBuilder(commandList);
                    builder.redirectErrorStream(true);
                    // The CA bundle is given as a fixed Linux path, so verification depends on
                    // that file existing on the host.
                    builder.environment().put("SSL_CERT_FILE", "/etc/ssl/certs/ca-certificates.crt");
                    processHolder[0] = builder.start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(processHolder[0].getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // stderr is merged into the output, so error text goes through the same
                        // pattern as signer output.
                        output.append(line).append(System.lineSeparator());
                    }
                    reader.close();
                    processHolder[0].waitFor();
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, e.getMessage(), e);
                } finally {
                    if (processHolder[0] != null && processHolder[0].isAlive()) {
                        processHolder[0].destroy();
                        LOG.info("Destroyed the process in finally block.");
                    }
                }
            });
            // Wait for the task to complete
            try {
                executorFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                // Interruption or a task failure is rethrown as RuntimeException, and the executor
                // then is not shut down.
                throw new RuntimeException(e);
            }
            executor.shutdown(); // Clean up resources
        }
        return output;
    }

    private static String extractCNsFromKeytoolOutput(String output) {
        // Find the CN of Signer #0
        String regex = "Signer #0:\\s*\\n.*?CN=([^\\n]+)";
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(output);
        return matcher.find() ? matcher.group(1) : "";
    }
}

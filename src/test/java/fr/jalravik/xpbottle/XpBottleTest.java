package fr.jalravik.xpbottle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server's console, as its users do.
 */
class XpBottleTest {
    @TempDir
    File dir;
    Server server;

    /**
     * Writes the shipped config.yml, update check off, with the given replacements in pairs.
     */
    void config(String... replacements) throws Exception {
        String yml = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8)
                .replace("\n  enabled: true", "\n  enabled: false");
        for (int i = 0; i < replacements.length; i += 2) yml = yml.replace(replacements[i], replacements[i + 1]);
        File file = new File(dir, "plugins/XpBottle/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yml);
    }

    /**
     * Starts the server on that config, then runs the console lines.
     */
    String start(String... lines) throws Exception {
        server = new Server(dir);
        server.start();
        return run(lines);
    }

    /**
     * Runs console lines and returns all that they showed.
     */
    String run(String... lines) throws Exception {
        server.log.clear();
        for (String line : lines) server.run(line);
        return String.join("\n", server.log);
    }

    static void shows(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "no «" + part + "» in:\n" + out);
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null && !server.isStopped()) server.run("stop");
    }

    @Test
    void startAnswersXpAndStopClosesTheDatabase() throws Exception {
        config();
        shows(start("join Steve", "exp Steve 1500", "Steve /xp", "stop"),
                "[Steve] §6XpBottle §7» §a✓ Level: §f30 §7| §7XP: §f1,500", "[XpBottle] INFO: XpBottle disabled!");
        File folder = new File(dir, "plugins/XpBottle");
        assertTrue(new File(folder, "lang.yml").isFile());
        try (FileChannel db = FileChannel.open(new File(folder, "database/xpbottle.mv.db").toPath(), StandardOpenOption.WRITE)) {
            assertNotNull(db.tryLock());
        }
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + folder.getAbsolutePath() + "/database/xpbottle;IFEXISTS=TRUE")) {
            c.createStatement().executeQuery("SELECT COUNT(*) FROM xp_players");
        }
    }

    @Test
    void resetClearsExperienceAndTellsBoth() throws Exception {
        config();
        shows(start("join Steve", "exp Steve 300", "/xpbottle reset Steve", "Steve /xp"),
                "[CONSOLE] §6XpBottle §7» §a✓ The experience of Steve has been reset!",
                "[Steve] §6XpBottle §7» §c✘ Your experience has been reset!", "Level: §f0 §7| §7XP: §f0");
    }

    @Test
    void fullInventoryDropsTheBottle() throws Exception {
        config();
        // 35 full slots and one more bottle leave no empty slot: the next one drops.
        String out = start("join Steve", "exp Steve 3000", "Steve /xpbottle 1 2242");
        assertEquals(1, out.split("dropped EXPERIENCE_BOTTLE x1").length - 1, out);
        shows(out, "[Steve] §6XpBottle §7» §c✘ Your inventory is full, the bottle was dropped at your feet!");
    }

    @Test
    @Timeout(20)
    void updateNoticeReachesOperatorsOnly() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "[{\"version_number\":\"9.9.9\"}]".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            config("\n  enabled: false", "\n  enabled: true", "https://api.modrinth.com/v2/project/xpbottle/version",
                    "http://127.0.0.1:" + http.getAddress().getPort() + "/");
            start();
            while (!server.log.contains("[XpBottle] INFO: New version available: 9.9.9")) Thread.sleep(50);
            run("op Alex", "join Alex", "join Bob");
            Thread.sleep(2500);
            String out = String.join("\n", server.log);
            shows(out, "[Alex] §6A new version of XpBottle is available! §8(§fCurrent: §c✘ §c1.0.0 §8| §fLatest: §a✔ §a9.9.9§8)");
            assertFalse(out.contains("[Bob]"), out);
        } finally {
            http.stop(0);
        }
    }
}

/*
 * Drives the XpBottle plug-in end to end: each test writes a config.yml into a fresh temporary
 * folder, starts a Server rooted there, feeds it console lines and then searches the text the
 * server logged. config writes the file the plug-in reads from its data folder, so it runs before
 * start, or before a reload. run clears the log first, so its result holds only what its own lines
 * printed. stop closes whatever server a test left running, and
 * parseReadsSuffixesAndGivesZeroForBadText calls NumberFormatter.parse with no server at all.
 */
package fr.jalravik.xpbottle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalravik.xpbottle.utils.NumberFormatter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
    /**
     * Set by start and read by stop; it stays null in a test that never starts a server, which
     * stop allows for.
     */
    Server server;

    /**
     * Writes the shipped config.yml, update check off, with the given replacements in pairs.
     */
    void config(String... replacements) throws Exception {
        // String.replace changes every match, so each key spelt "enabled: true" at a two-space
        // indent is turned off, not only the update one.
        String yml = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8)
                .replace("\n  enabled: true", "\n  enabled: false");
        // Pairs apply in order to the text already changed, so a later pair can match what an
        // earlier one wrote; an odd count throws ArrayIndexOutOfBoundsException on the unpaired
        // last string.
        for (int i = 0; i < replacements.length; i += 2) yml = yml.replace(replacements[i], replacements[i + 1]);
        File file = new File(dir, "plugins/XpBottle/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yml);
    }

    /**
     * Starts the server on that config, then runs the console lines.
     */
    String start(String... lines) throws Exception {
        // A new Server per start, so no players, operators or permission settings carry over
        // between tests.
        server = new Server(dir);
        server.start();
        return run(lines);
    }

    /**
     * Runs console lines and returns all that they showed.
     */
    String run(String... lines) throws Exception {
        // Clearing first also means output that arrives later from another thread goes only to
        // server.log, which updateNoticeReachesOperatorsOnly reads directly.
        server.log.clear();
        // server.run waits for each line on the main thread, so the lines run in order and their
        // output is logged on return; a line that throws stops the rest.
        for (String line : lines) server.run(line);
        return String.join("\n", server.log);
    }

    /**
     * Parts may appear in any order; the failure message prints the whole output.
     */
    static void shows(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "no «" + part + "» in:\n" + out);
    }

    static int count(String out, String part) {
        // With limit -1 split keeps trailing empty pieces, so "a,b," split on "," gives 3 pieces
        // and 2 matches; Pattern.quote makes "." or "[" literal.
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    @AfterEach
    void stop() throws Exception {
        // A second "stop" would be submitted to a shut-down executor and rejected, so a server
        // that already stopped is skipped.
        if (server != null && !server.isStopped()) server.run("stop");
    }

    @Test
    void startAnswersXpAndStopClosesTheDatabase() throws Exception {
        // 1,500 XP gives level 30, since 1,395 XP reach level 30 and 1,507 reach 31.
        config();
        shows(start("join Steve", "exp Steve 1500", "Steve /xp", "stop"),
                "[Steve] §6XpBottle §7» §a✓ Level: §f30 §7| §7XP: §f1,500", "[XpBottle] INFO: XpBottle disabled!");
        File folder = new File(dir, "plugins/XpBottle");
        assertTrue(new File(folder, "lang.yml").isFile());
        try (FileChannel db = FileChannel.open(new File(folder, "database/xpbottle.mv.db").toPath(), StandardOpenOption.WRITE)) {
            // The lock can be taken only if no other holder still has the file, so this checks the
            // stopped plug-in let go of the database.
            assertNotNull(db.tryLock());
        }
        // IFEXISTS=TRUE makes H2 fail rather than create an empty database, so the query proves
        // the plug-in's own file has an xp_players table.
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + folder.getAbsolutePath() + "/database/xpbottle;IFEXISTS=TRUE")) {
            c.createStatement().executeQuery("SELECT COUNT(*) FROM xp_players");
        }
    }

    @Test
    void resetClearsExperienceAndTellsBoth() throws Exception {
        config();
        // The console's confirmation and Steve's notice are both checked, then Steve's /xp after
        // the reset.
        shows(start("join Steve", "exp Steve 300", "/xpbottle reset Steve", "Steve /xp"),
                "[CONSOLE] §6XpBottle §7» §a✓ The experience of Steve has been reset!",
                "[Steve] §6XpBottle §7» §c✘ Your experience has been reset!", "Level: §f0 §7| §7XP: §f0");
    }

    @Test
    void fullInventoryDropsTheBottle() throws Exception {
        config();
        // 35 full slots and one more bottle leave no empty slot: the next one drops.
        String out = start("join Steve", "exp Steve 3000", "Steve /xpbottle 1 2242");
        // 2,242 is 35 × 64 + 2, so exactly one bottle drops; a count of 1 also shows that bottles
        // which still fit were not dropped.
        assertEquals(1, count(out, "dropped EXPERIENCE_BOTTLE x1"), out);
        shows(out, "[Steve] §6XpBottle §7» §c✘ Your inventory is full, the bottle was dropped at your feet!");
    }

    @Test
    @Timeout(20)
    void updateNoticeReachesOperatorsOnly() throws Exception {
        // Port 0 on loopback picks a free port, and the handler answers any path with a one-entry
        // list whose version_number is 9.9.9.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "[{\"version_number\":\"9.9.9\"}]".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            // The first pair undoes the switch that config turns off, and the second points the
            // version URL at the local server.
            config("\n  enabled: false", "\n  enabled: true", "https://api.modrinth.com/v2/project/xpbottle/version",
                    "http://127.0.0.1:" + http.getAddress().getPort() + "/");
            // The check finishes off the main thread, so the test polls the log for the console
            // notice; the 20-second timeout ends the test if it never comes.
            start();
            while (!server.log.contains("[XpBottle] INFO: New version available: 9.9.9")) Thread.sleep(50);
            run("op Alex", "join Alex", "join Bob");
            // run does not wait for the notice to a joining operator, so the test sleeps and then
            // reads the whole log.
            Thread.sleep(2500);
            String out = String.join("\n", server.log);
            shows(out, "[Alex] §6A new version of XpBottle is available! §8(§fCurrent: §c✘ §c1.0.0 §8| §fLatest: §a✔ §a9.9.9§8)");
            // Bob is no operator, so no line addressed to him may appear at all.
            assertFalse(out.contains("[Bob]"), out);
        } finally {
            http.stop(0);
        }
    }

    @Test
    void helpShowsTheLinesOfLangYml() throws Exception {
        config();
        // The help line must appear once for each of three commands: no argument from the console,
        // "help", and a lone amount with no bottle count.
        String out = start("join Steve", "/xpbottle", "Steve /xpbottle help", "Steve /xpbottle 100");
        assertEquals(3, count(out, "§e/xpbottle give <player> <xp> <bottles> §7- Give bottles to a player"), out);
    }

    @Test
    void withdrawThenRedeemOneBottle() throws Exception {
        // After two bottles of 500, 180 XP remain; using the stack in slot 0 adds 500 for 680 and
        // leaves one bottle. The item line checks the name, the lore signed by the withdrawer and
        // the xp_amount tag of 500.
        config();
        // Enchanting takes 3 of the 30 levels: 1,180 XP are left, and the cooldown refuses a second withdraw.
        shows(start("join Steve", "exp Steve 1500", "enchant Steve 3", "Steve /xpbottle 500 2", "Steve /xpbottle 100 1", "inv Steve",
                        "Steve /xp", "use Steve", "Steve /xp", "inv Steve"),
                "[Steve] §6XpBottle §7» §a✓ You withdrew §f1,000 XP", "[Steve] §6XpBottle §7» §c✘ You must wait 10 seconds",
                "slot 0: EXPERIENCE_BOTTLE x2 name=§6§lXP Bottle lore=[§7Experience: §f500 XP, §7Signed by: §fSteve] tags={xpbottle:xp_amount=500}",
                "XP: §f180", "sound ENTITY_PLAYER_LEVELUP for Steve", "worth 500 XP!", "XP: §f680", "slot 0: EXPERIENCE_BOTTLE x1");
    }

    @Test
    void withdrawRefusesWhatItCannotTake() throws Exception {
        config();
        // With 100 XP Steve cannot take 500; "0 1", "1 -1", "abc 1" and "2147483647 2", whose
        // total overflows int, are the four invalid inputs counted below. The console is refused
        // as no player, and so is Steve once xpbottle.use is off.
        String out = start("join Steve", "exp Steve 100", "Steve /xpbottle 500 1", "Steve /xpbottle 0 1", "Steve /xpbottle 1 -1",
                "Steve /xpbottle abc 1", "Steve /xpbottle 2147483647 2", "/xpbottle 1 1", "perm Steve xpbottle.use off",
                "Steve /xpbottle 1 1", "Steve /xp", "inv Steve");
        shows(out, "You don't have enough XP", "[CONSOLE] Players only.", "You do not have permission", "XP: §f100");
        assertEquals(4, count(out, "[Steve] §6XpBottle §7» §c✘ Invalid parameter: arguments"), out);
        // No slot line means no bottle reached the inventory in any case.
        assertFalse(out.contains("slot"), out);
    }

    @Test
    void dropSettingDropsEveryBottle() throws Exception {
        // Bottles drop even with room in the inventory: two bottles, two drops, no slot.
        config("drop: false", "drop: true");
        String out = start("join Steve", "exp Steve 100", "Steve /xpbottle 10 2", "inv Steve");
        assertEquals(2, count(out, "dropped EXPERIENCE_BOTTLE x1"), out);
        assertFalse(out.contains("slot"), out);
    }

    @Test
    void sneakingRedeemsTheStackAndUntaggedBottlesAreLeftAlone() throws Exception {
        // An unknown sound name is expected to fall back to ENTITY_EXPERIENCE_ORB_PICKUP. Alex's
        // 64 bottles of 100,000,000 would total 6.4 billion, but only 21 are redeemed (2.1
        // billion, as 22 would pass Integer.MAX_VALUE), leaving 43; the bottle given with 0 XP is
        // used as a plain item and Steve keeps 300.
        config("sound: ENTITY_PLAYER_LEVELUP", "sound: NO_SUCH_SOUND");
        shows(start("join Steve", "exp Steve 300", "Steve /xpbottle 100 3", "sneak Steve on", "use Steve",
                        "/xpbottle give Steve 0 1", "use Steve", "Steve /xp", "join Alex", "/xpbottle give Alex 100000000 64",
                        "sneak Alex on", "use Alex", "inv Alex"),
                "worth 300 XP!", "sound ENTITY_EXPERIENCE_ORB_PICKUP for Steve", "Steve uses EXPERIENCE_BOTTLE x1", "XP: §f300",
                "worth 2,100,000,000 XP!", "slot 0: EXPERIENCE_BOTTLE x43");
    }

    @Test
    void giveSendsBottlesToTheTarget() throws Exception {
        config();
        // Without a bottle count the console gets "Invalid command"; an unknown name, a non-number
        // and a player without permission are each refused, and the lore is signed by the giver,
        // CONSOLE.
        shows(start("join Steve", "/xpbottle give Steve 100 3", "inv Steve", "/xpbottle give Steve 100",
                        "/xpbottle give Nobody 1 1", "/xpbottle give Steve x 1", "Steve /xpbottle give Steve 1 1"),
                "[CONSOLE] §6XpBottle §7» §a✓ Gave 300 XP bottle(s) to Steve!",
                "[Steve] §6XpBottle §7» §a✓ You received 300 XP bottle(s) from CONSOLE!",
                "x3 name=§6§lXP Bottle lore=[§7Experience: §f100 XP, §7Signed by: §fCONSOLE]",
                "[CONSOLE] §6XpBottle §7» §c✘ Invalid command", "Invalid parameter: Player not found",
                "[CONSOLE] §6XpBottle §7» §c✘ Invalid parameter: arguments", "[Steve] §6XpBottle §7» §c✘ You do not have permission");
    }

    @Test
    void reloadReadsChangedFiles() throws Exception {
        config();
        start("join Steve");
        // The files are edited under the running server, so Steve's refused reload still shows the
        // old prefix, and only the console's reload changes what Steve's next /xp shows.
        config("'&6XpBottle &7» '", "'[XP] '");
        Path lang = dir.toPath().resolve("plugins/XpBottle/lang.yml");
        Files.writeString(lang, Files.readString(lang).replace("&a✓ Level:", "Niveau :"));
        shows(run("Steve /xpbottle reload", "/xpbottle reload", "Steve /xp"), "[Steve] §6XpBottle §7» §c✘ You do not have permission",
                "[CONSOLE] [XP] §a✓ Configuration reloaded successfully!", "[Steve] [XP] Niveau : §f0");
    }

    @Test
    void tabCompletionFollowsPermissions() throws Exception {
        config();
        // Steve gets only help and amounts; Alex, an operator, also gets reload, give and reset;
        // after "give " every online player is offered in join order, and "a" matches Alex
        // regardless of case.
        shows(start("join Steve", "op Alex", "join Alex", "tab Steve /xpbottle ", "tab Alex /xpbottle ",
                        "tab Alex /xpbottle give ", "tab Alex /xpbottle reset a"),
                "[help, 100, 500, 1000]", "[help, reload, give, reset, 100, 500, 1000]", "[Steve, Alex]", "[Alex]");
    }

    @Test
    void xpIsForPlayersWithPermission() throws Exception {
        config();
        // The console is refused with "Players only!" before any permission check; Steve is
        // refused once xpbottle.view is off.
        shows(start("/xp", "join Steve", "perm Steve xpbottle.view off", "Steve /xp"),
                "[CONSOLE] Players only!", "[Steve] §6XpBottle §7» §c✘ You do not have permission");
    }

    @Test
    void numbersFollowTheFormattingMode() throws Exception {
        config("mode: 0", "mode: 1");
        String out = start("join Steve", "exp Steve 1500", "Steve /xp");
        config("mode: 0", "mode: 2");
        out += run("/xpbottle reload", "Steve /xp");
        // Each config call starts again from the shipped file, so this run is back at mode 0 with
        // only the pattern and the locale changed; the expected fr_FR text groups with U+202F and
        // uses a decimal comma.
        config("'#,###'", "'#,##0.00'", "short: en_US", "short: fr_FR");
        out += run("/xpbottle reload", "Steve /xp");
        shows(out, "XP: §f1.5k", "XP: §f1 500", "XP: §f1\u202f500,00");
    }

    @Test
    void parseReadsSuffixesAndGivesZeroForBadText() {
        // "1.5k" gives 1,500 and "2M" 2,000,000; "3b" passes int and is capped at
        // Integer.MAX_VALUE; outer spaces are trimmed, while an inner space and null both give 0.
        assertEquals(List.of(1500, 2000000, Integer.MAX_VALUE, 42, 0, 0),
                Stream.of("1.5k", "2M", "3b", " 42 ", "10 000", null).map(text -> NumberFormatter.parse(null, text)).toList());
    }

    @Test
    void bottleLookFollowsConfig() throws Exception {
        // Replacing the prefix "material: EXPERIENCE" turns EXPERIENCE_BOTTLE into GLASS_BOTTLE.
        config("glow: false", "glow: true", "tooltip_style: ''", "tooltip_style: 'xpbottle:gold'", "material: EXPERIENCE", "material: GLASS");
        String out = start("join Steve", "exp Steve 100", "Steve /xpbottle 10 1", "use Steve");
        config("itemsadder_id: ''", "itemsadder_id: 'custom:bottle'", "material: EXPERIENCE", "material: GLASS");
        // The glass bottle stays in slot 0 after use, so the second bottle lands in slot 1; with
        // an ItemsAdder id set it is an EXPERIENCE_BOTTLE although the material is still GLASS.
        shows(out + run("/xpbottle reload", "Steve /xpbottle 10 1", "inv Steve"),
                "Steve uses GLASS_BOTTLE x1", "enchants={MENDING=1} flags=[HIDE_ENCHANTS] tooltip=xpbottle:gold", "slot 1: EXPERIENCE_BOTTLE x1");
    }
}

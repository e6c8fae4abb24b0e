package com.velritro.zombiedefense;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Drives the plugin through the stand-in server's console, as a person at the console would. */
abstract class ConsoleTest {
    @TempDir
    Path folder;
    Server server;
    World world;
    private Console console;
    private ByteArrayOutputStream out;
    private int read;

    @BeforeEach
    void startServer() throws Exception {
        out = new ByteArrayOutputStream();
        read = 0;
        server = new Server(new PrintStream(out, true, UTF_8));
        world = server.getWorld();
        server.loadPlugin(folder.toFile());
        console = new Console(server);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Types the lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) console.handle(line);
        String all = out.toString(UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    ZombieDefensePlugin plugin() { return (ZombieDefensePlugin) server.getPlugin(); }
    Player player(String name) { return server.getPlayer(name); }
    Villager bob() { return plugin().getVillagerManager().getMainCore(); }
    double maxHealth(LivingEntity e) { return e.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    /** Steve (op) starts a game from the setup menu; classes off unless asked for. */
    String startGame(boolean classes) {
        run("join Steve op", "Steve /zd start", "click Steve 26 left");
        return run(classes ? "click Steve 10 left" : "click Steve 10 right", "click Steve 22 left");
    }

    /** The living zombies in the world. */
    List<Zombie> zombies() {
        List<Zombie> zombies = new ArrayList<>();
        for (Entity e : world.getEntities()) if (e instanceof Zombie z && !z.isDead()) zombies.add(z);
        return zombies;
    }

    /** Skips the preparation: the next wave starts and its first zombies spawn. */
    void toNextWave() {
        run("Steve /zd nextwave", "tick 2");
    }
}

/*
 * A bean that the database maps to and from, under _Online/friendsTables and, once the table is
 * full, _Online/games. The mapping reads and writes it through the getter and setter pairs. Each
 * seat stays null while it is empty; OnlineActivity puts the creator in firstPlayer.
 */
package com.galvivo.katesh.firebase.models;

/**
 * A four-seat table of the lobby, and the game made from it once it is full.
 */
public class GameTable {
    private String name;
    // "Peskac", "Kupat", "Shtatat" or "Peskac-"
    private String gameType;
    /**
     * Parsed from the speed button's label when the table is created.
     */
    private int speed;
    private boolean clockwise;
    /**
     * Boxed so that it can be left null; OnlineActivity only ever sets it to true or null.
     */
    private Boolean dyshe;
    // a 4-digit pin, or null for an open table
    private String code;
    /**
     * Set to System.currentTimeMillis() by the device that starts the game, just before the write.
     */
    private long time;
    private PlayerModel firstPlayer, secondPlayer, thirdPlayer, fourthPlayer;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGameType() { return gameType; }
    public void setGameType(String gameType) { this.gameType = gameType; }
    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
    public boolean getClockwise() { return clockwise; }
    public void setClockwise(boolean clockwise) { this.clockwise = clockwise; }
    public Boolean getDyshe() { return dyshe; }
    public void setDyshe(Boolean dyshe) { this.dyshe = dyshe; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public PlayerModel getFirstPlayer() { return firstPlayer; }
    public void setFirstPlayer(PlayerModel firstPlayer) { this.firstPlayer = firstPlayer; }
    public PlayerModel getSecondPlayer() { return secondPlayer; }
    public void setSecondPlayer(PlayerModel secondPlayer) { this.secondPlayer = secondPlayer; }
    public PlayerModel getThirdPlayer() { return thirdPlayer; }
    public void setThirdPlayer(PlayerModel thirdPlayer) { this.thirdPlayer = thirdPlayer; }
    public PlayerModel getFourthPlayer() { return fourthPlayer; }
    public void setFourthPlayer(PlayerModel fourthPlayer) { this.fourthPlayer = fourthPlayer; }
}

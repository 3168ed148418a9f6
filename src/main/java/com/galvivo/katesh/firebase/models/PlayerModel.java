package com.galvivo.katesh.firebase.models;

/**
 * A player in a seat of a table or game, as stored in the database.
 */
public class PlayerModel implements java.io.Serializable {
    private String playerName;
    private String userID;
    private String imgIndex;
    private Boolean invitation;
    private String onlineStatus;
    // "x" once the player has left the game
    private String s;

    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getImgIndex() { return imgIndex; }
    public void setImgIndex(String imgIndex) { this.imgIndex = imgIndex; }
    public Boolean getInvitation() { return invitation; }
    public void setInvitation(Boolean invitation) { this.invitation = invitation; }
    public String getOnlineStatus() { return onlineStatus; }
    public void setOnlineStatus(String onlineStatus) { this.onlineStatus = onlineStatus; }
    public String getS() { return s; }
    public void setS(String s) { this.s = s; }
}

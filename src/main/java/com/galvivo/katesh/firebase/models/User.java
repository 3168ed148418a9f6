/*
 * Bean mapped at users/<uid>: ProfileActivity writes a name, score 0 and image "0", OnlineActivity
 * reads name and image, UserProfileDialog reads multiplayerScore.
 */
package com.galvivo.katesh.firebase.models;

/**
 * A user's profile under users/<uid>.
 */
public class User {
    private String userName;
    private Long multiplayerScore;
    private String imgIndex;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public Long getMultiplayerScore() { return multiplayerScore; }
    public void setMultiplayerScore(Long multiplayerScore) { this.multiplayerScore = multiplayerScore; }
    public String getImgIndex() { return imgIndex; }
    public void setImgIndex(String imgIndex) { this.imgIndex = imgIndex; }
}

package com.galvivo.katesh.multiplayer

/** The online players by seat index (0 = firstPlayer). */
val playersList = HashMap<Int, PeskacOnlinePlayer>()

class MultiplayerGame(private val vars: MultiPlayerVariables) {
    fun removeFirebaseEventListeners() {
    }
}

package com.galvivo.katesh.multiplayer

import com.galvivo.katesh.cards.Card

/** One card of a trick and the player who played it. */
class HandTurn(val player: PeskacOnlinePlayer?, val card: Card?)

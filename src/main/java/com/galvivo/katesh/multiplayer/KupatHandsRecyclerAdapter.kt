/*
 * Fills one row per hand of four card snapshots, showing each card's image, player name and
 * points, plus the row number, a points total and the taker. In each card snapshot, the last
 * child's key is a player index into playersList and its value is the card string passed to Card.
 * The row number shown is the position plus one.
 */
package com.galvivo.katesh.multiplayer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.tools.inflate

class KupatHandsRecyclerAdapter(private val hands: ArrayList<ArrayList<DataSnapshot>>): RecyclerView.Adapter<KupatHandsRecyclerAdapter.HandHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandHolder {
        return HandHolder (parent.inflate(R.layout.hand_item))
    }

    override fun onBindViewHolder(holder: HandHolder, position: Int) {
        // bindItem reads hand[0] to hand[3], so every hand must hold at least four cards or
        // indexing throws.
        return holder.bindItem(position, hands[position])
    }

    override fun getItemCount(): Int {
        return hands.size
    }

    override fun getItemViewType(position: Int): Int {
        // All rows share the single view type 1.
        return 1
    }


    class HandHolder (private val holder: View): RecyclerView.ViewHolder(holder) {

        fun bindItem(i: Int, hand: ArrayList<DataSnapshot>) {

            processOneCard(0, hand[0])
            processOneCard(1, hand[1])
            processOneCard(2, hand[2])
            processOneCard(3, hand[3])

            // Position 0 shows "Dora 1".
            holder.findViewById<TextView>(R.id.doraNr).text = "Dora ${i+1}"
            holder.findViewById<TextView>(R.id.handsPoints).text = getHandsPoints(hand)
            holder.findViewById<TextView>(R.id.handTaker).text = getHandTakerName(hand)


        }

        private fun getHandTakerName(hand: ArrayList<DataSnapshot>): String {

            // The best card starts as the first card, and the loop compares all four cards,
            // including the first again. A card replaces the best only when its lulja matches and
            // its vlera is higher. For example, with lulja A vlera 5, then B 14, then A 9, the
            // winner is A 9 and B never wins.
            var card = Card(hand[0].children.last()?.value.toString())
            var playerName = getPlayerByIndex(hand[0].children.last()?.key!!).emri
            hand.forEach {

                val otherCard = Card(it.children.last()?.value.toString())
                val otherPlayerName = getPlayerByIndex(it.children.last()?.key!!).emri
                if (otherCard.lulja == card.lulja && card.vlera < otherCard.vlera){
                    card = otherCard
                    playerName = otherPlayerName
                }
            }

            return playerName
        }

        private fun getHandsPoints(hand: ArrayList<DataSnapshot>): String {
            // The total starts at 2 and adds each card's piketMinus, so with values 0, 3, 0 and 1
            // it shows 6.
            var total = 2
            hand.forEach {
                total+= Card(it.children.last()?.value.toString()).piketMinus
            }

            return total.toString()
        }

        private fun processOneCard(place: Int, pair: DataSnapshot?) {

            val card = Card(pair?.children?.last()?.value.toString())
            // The key must parse as an Int, or toInt throws, and !! throws if the snapshot has no
            // children.
            val playerName = getPlayerByIndex(pair?.children?.last()?.key!!).emri
            println(card.shkurtesa)
            updateCardView(card, place, playerName)
            // This runs after updateCardView has attached the image view for this place to the
            // card.
            Use.flipCard(card, true)

        }

        private fun updateCardView(card: Card, place: Int, playerName: String) {

            // Views are found by tag, and place 0 to 3 selects name0, points0 and img0 through
            // name3, points3 and img3 in hand_item.
            val nameTv = holder.findViewWithTag<TextView>("name$place")
            val pointsTv = holder.findViewWithTag<TextView>("points$place")
            card.cardView = holder.findViewWithTag("img$place")

            nameTv.text = playerName
            pointsTv.text = card.piketMinus.toString()

        }

        private fun getPlayerByIndex(index: String): PeskacOnlinePlayer {
            // !! throws if playersList holds nothing at that index.
            return playersList[index.toInt()]!!
        }


    }

}

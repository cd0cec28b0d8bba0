package net.elnonex.capacitor.nodejs;

public final class R {
   private R() {
   }

}

package cc.pribetia.spritz.feature.fieldsensor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one shared body for each text button label used by FieldSensorScreen. Each is built once
 * when the class loads and reused on every recomposition.
 */
public final class ComposableSingletons$FieldSensorScreenKt {
   /**
    * This is the only instance, because the constructor is private.
    */
   public static final ComposableSingletons$FieldSensorScreenKt INSTANCE = new ComposableSingletons$FieldSensorScreenKt();
   /**
    * The key given to composableLambdaInstance must match the one passed to traceEventStart in the
    * same body. It must also differ from every other entry here.
    */
   private static Function3<RowScope, Composer, Integer, Unit> _lambda$_406937532 = (Function3) ComposableLambdaKt.composableLambdaInstance(-406937532,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      // The receiver must be non-null. Otherwise this throws, and "$this$TextButton" names the
      // receiver in the message.
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C350@13961L16:FieldSensorScreen.kt#sj2w7z");
      // When shouldExecute returns false, nothing is emitted and skipToGroupEnd keeps the group's
      // previous content. Both branches are needed so the group is always closed.
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         // The start and end trace calls are each guarded by the same isTraceInProgress check, so
         // an end is recorded only while tracing is active.
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-406937532, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$-406937532.<anonymous> (FieldSensorScreen.kt:350)");
         }
         // The label is a fixed literal. The other arguments are the null and zero values this
         // call always passes.
         TextKt.Text_Nvy7gAk("Conferma", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This entry differs from the rest: its receiver is a Button row scope, not a TextButton one,
    * and its label is "Chiudi".
    */
   private static Function3<RowScope, Composer, Integer, Unit> lambda$1060489664 = (Function3) ComposableLambdaKt.composableLambdaInstance(1060489664,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$Button");
      ComposerKt.sourceInformation(composer, "C220@8775L14:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1060489664, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$1060489664.<anonymous> (FieldSensorScreen.kt:220)");
         }
         TextKt.Text_Nvy7gAk("Chiudi", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * The same label appears in several entries, each with its own key. Merging them would change
    * the keys the composer sees at those call sites.
    */
   private static Function3<RowScope, Composer, Integer, Unit> _lambda$_161129658 = (Function3) ComposableLambdaKt.composableLambdaInstance(-161129658,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C353@14097L15:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-161129658, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$-161129658.<anonymous> (FieldSensorScreen.kt:353)");
         }
         TextKt.Text_Nvy7gAk("Annulla", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This follows the same pattern as the first entry, with its own key and the "Conferma" label.
    */
   private static Function3<RowScope, Composer, Integer, Unit> lambda$834969357 = (Function3) ComposableLambdaKt.composableLambdaInstance(834969357,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C329@13164L16:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(834969357, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$834969357.<anonymous> (FieldSensorScreen.kt:329)");
         }
         TextKt.Text_Nvy7gAk("Conferma", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This follows the same pattern, with its own key and the "Annulla" label.
    */
   private static Function3<RowScope, Composer, Integer, Unit> lambda$964833935 = (Function3) ComposableLambdaKt.composableLambdaInstance(964833935,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C332@13301L15:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(964833935, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$964833935.<anonymous> (FieldSensorScreen.kt:332)");
         }
         TextKt.Text_Nvy7gAk("Annulla", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This follows the same pattern, with its own key and the "Annulla" label.
    */
   private static Function3<RowScope, Composer, Integer, Unit> lambda$1211939525 = (Function3) ComposableLambdaKt.composableLambdaInstance(1211939525,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C473@18862L15:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1211939525, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$1211939525.<anonymous> (FieldSensorScreen.kt:473)");
         }
         TextKt.Text_Nvy7gAk("Annulla", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This follows the same pattern, with its own key and the "Conferma" label.
    */
   private static Function3<RowScope, Composer, Integer, Unit> _lambda$_2113137273 = (Function3) ComposableLambdaKt.composableLambdaInstance(-2113137273,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C470@18725L16:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2113137273, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$-2113137273.<anonymous> (FieldSensorScreen.kt:470)");
         }
         TextKt.Text_Nvy7gAk("Conferma", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This follows the same pattern, with its own key and the "Conferma" label.
    */
   private static Function3<RowScope, Composer, Integer, Unit> lambda$1381987568 = (Function3) ComposableLambdaKt.composableLambdaInstance(1381987568,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C491@19522L16:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1381987568, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$1381987568.<anonymous> (FieldSensorScreen.kt:491)");
         }
         TextKt.Text_Nvy7gAk("Conferma", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });
   /**
    * This follows the same pattern, with its own key and the "Annulla" label.
    */
   private static Function3<RowScope, Composer, Integer, Unit> lambda$1325122222 = (Function3) ComposableLambdaKt.composableLambdaInstance(1325122222,
         false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changedBoxed) -> {
      int changed = changedBoxed;
      Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
      ComposerKt.sourceInformation(composer, "C494@19658L15:FieldSensorScreen.kt#sj2w7z");
      if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1325122222, changed, -1,
                  "cc.pribetia.spritz.feature.fieldsensor.ComposableSingletons$FieldSensorScreenKt.lambda$1325122222.<anonymous> (FieldSensorScreen.kt:494)");
         }
         TextKt.Text_Nvy7gAk("Annulla", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
               null, null, composer, 6, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   });

   /**
    * These accessors are the only way to reach the private fields. Each one returns the same
    * instance on every call.
    */
   public final Function3<RowScope, Composer, Integer, Unit> getLambda$_406937532$composeApp_release() {
      return _lambda$_406937532;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$1060489664$composeApp_release() {
      return lambda$1060489664;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$_161129658$composeApp_release() {
      return _lambda$_161129658;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$834969357$composeApp_release() {
      return lambda$834969357;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$964833935$composeApp_release() {
      return lambda$964833935;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$1211939525$composeApp_release() {
      return lambda$1211939525;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$_2113137273$composeApp_release() {
      return _lambda$_2113137273;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$1381987568$composeApp_release() {
      return lambda$1381987568;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$1325122222$composeApp_release() {
      return lambda$1325122222;
   }

   /**
    * The constructor is private so that INSTANCE is the only instance.
    */
   private ComposableSingletons$FieldSensorScreenKt() {
   }
}

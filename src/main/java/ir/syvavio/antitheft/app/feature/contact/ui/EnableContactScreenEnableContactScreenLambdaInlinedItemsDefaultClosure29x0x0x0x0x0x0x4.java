package ir.syvavio.antitheft.app.feature.contact.ui;

import androidx.compose.foundation.BorderKt;
import androidx.compose.foundation.DarkThemeKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.CheckboxColors;
import androidx.compose.material3.CheckboxDefaults;
import androidx.compose.material3.CheckboxKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.AlphaKt;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.unit.Dp;

import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian;
import ir.syvavio.antitheft.app.model.AdminUser;
import ir.syvavio.antitheft.app.ui.theme.ColorKt;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * Item content for one row of a lazy list of AdminUser entries: a bordered, rounded 48dp row with
 * a checkbox box, the name and phone text, and an icon button box. It holds the screen's shared
 * state holders so the click handlers it builds can write to them.
 */
public final class EnableContactScreenEnableContactScreenLambdaInlinedItemsDefaultClosure29x0x0x0x0x0x0x4
        implements Function4 {

    /**
     * All state holders are passed in rather than created here, so every row reads and writes the
     * same screen-level state.
     */
    public EnableContactScreenEnableContactScreenLambdaInlinedItemsDefaultClosure29x0x0x0x0x0x0x4(List items,
            LatinAndPersian latinAndPersian, Map adminCheckStates, MutableState previousCheckState,
            MutableIntState currentUserId, MutableState isAdminDialog, MutableState phoneInput,
            MutableState showSelectionDialog, MutableState userCommunicationType, MutableState isPopupShown,
            MutableState showConfirmDisableDialog) {
        this.items = items;
        this.latinAndPersian = latinAndPersian;
        this.adminCheckStates = adminCheckStates;
        this.previousCheckState = previousCheckState;
        this.currentUserId = currentUserId;
        this.isAdminDialog = isAdminDialog;
        this.phoneInput = phoneInput;
        this.showSelectionDialog = showSelectionDialog;
        this.userCommunicationType = userCommunicationType;
        this.isPopupShown = isPopupShown;
        this.showConfirmDisableDialog = showConfirmDisableDialog;
    }

    final List items;
    final MutableIntState currentUserId;
    final MutableState isAdminDialog;
    final MutableState phoneInput;
    final MutableState showSelectionDialog;
    final MutableState userCommunicationType;
    final MutableState isPopupShown;
    final MutableState showConfirmDisableDialog;
    final LatinAndPersian latinAndPersian;
    final Map adminCheckStates;
    final MutableState previousCheckState;

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer,
                ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    /**
     * Renders the row at the given index. The changed bit field carries per-parameter change info
     * from the caller; bits that are not set are filled in by asking the composer.
     */
    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty;
        // When the caller gives no info on scope (bits 1 to 2), the composer is asked: 4 marks it
        // as changed and 2 as unchanged.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // The same applies to index in bits 4 to 5: 32 means changed and 16 means unchanged.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body is skipped only when both parameters are known unchanged and the bits allow
        // skipping. For example, dirty with 0x12 gives 0x12 & 0x93, which is 18 and not 146, so
        // the row still runs.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // index comes from the lazy list over the same items list, so it stays within bounds
            // as long as the list passed in is the one the list was built from.
            AdminUser admin = (AdminUser) items.get(index);
            composer.startReplaceGroup(-607424852);
            ComposerKt.sourceInformation(composer,
                    "CN(admin)316@14988L21,*308@14482L6194:EnableContactScreen.kt#zg9xyd");
            // A null phone is the only case treated as no phone. An empty string still counts as
            // having one.
            boolean hasPhone = admin.getPhone() != null;
            // The entry with id 1 gets both controls disabled and hidden below.
            boolean isMainAdmin = admin.getId() == 1;

            // Modifier order matters here. Padding is applied before height, so the 4dp vertical
            // padding sits inside the 48dp. The clip and border use the same 24dp radius so the
            // outline follows the clipped corners.
            Modifier modifier = BorderKt.border_xT4_qwU(
                    ClipKt.clip(
                            SizeKt.height_3ABfNKs(
                                    PaddingKt.padding_VpY3zN4$default(
                                            SizeKt.fillMaxWidth$default(Modifier.Companion_2, 0.0F, 1, null),
                                            0.0F, Dp.constructor_impl(4.0F), 1, null),
                                    Dp.constructor_impl(48.0F)),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(24.0F))),
                    Dp.constructor_impl(1.0F),
                    DarkThemeKt.isSystemInDarkTheme(composer, 0)
                            ? ColorKt.getSplashBgColorDark()
                            : ColorKt.getSplashBgColor(),
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(24.0F)));

            Alignment.Vertical centerVertically = Alignment.Companion_2.getCenterVertically();
            ComposerKt.sourceInformationMarkerStart(composer, 844473419,
                    "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo");
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), centerVertically,
                    composer, 48);
            ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
                    "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh");
            int compositeKeyHashCode = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier);
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion_2.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -553112988,
                    "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
            // The row, the checkbox box and the button box each open a node here, and each must be
            // matched by one endNode further down. If they are moved or removed, the node tree no
            // longer lines up.
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            // A new node is only created on first insertion. On recomposition the existing node is
            // reused and its properties are updated through set_impl_2, which skips values that
            // have not changed.
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Composer rowComposer = Updater.constructor_impl(composer);
            Updater.set_impl_2(rowComposer, rowMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
            Updater.set_impl_2(rowComposer, currentCompositionLocalMap,
                    ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
            Updater.set_impl_2(rowComposer, compositeKeyHashCode, ComposeUiNode.Companion_2.getSetCompositeKeyHash());
            Updater.reconcile_impl(rowComposer, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(rowComposer, materializeModifier, ComposeUiNode.Companion_2.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo");
            RowScope rowScope = RowScopeInstance.INSTANCE;
            ComposerKt.sourceInformationMarkerStart(composer, -229101485,
                    "C322@15434L2336,355@17812L598,367@18522L2116:EnableContactScreen.kt#zg9xyd");

            // ── Checkbox ──────────────────────────────────────────────────────────
            Modifier boxModifier = SizeKt.size_3ABfNKs(
                    PaddingKt.padding_qDBjuR0$default(Modifier.Companion_2, Dp.constructor_impl(8.0F), 0.0F, 0.0F,
                            0.0F, 14, null),
                    Dp.constructor_impl(48.0F));
            Alignment center = Alignment.Companion_2.getCenter();
            ComposerKt.sourceInformationMarkerStart(composer, 1042775818,
                    "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo");
            MeasurePolicy maybeCachedBoxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false);
            ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
                    "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh");
            int compositeKeyHashCode2 = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap currentCompositionLocalMap2 = composer.getCurrentCompositionLocalMap();
            Modifier materializeModifier2 = ComposedModifierKt.materializeModifier(composer, boxModifier);
            Function0<ComposeUiNode> constructor2 = ComposeUiNode.Companion_2.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -553112988,
                    "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor2);
            } else {
                composer.useNode();
            }
            Composer checkboxBoxComposer = Updater.constructor_impl(composer);
            Updater.set_impl_2(checkboxBoxComposer, maybeCachedBoxMeasurePolicy,
                    ComposeUiNode.Companion_2.getSetMeasurePolicy());
            Updater.set_impl_2(checkboxBoxComposer, currentCompositionLocalMap2,
                    ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
            Updater.set_impl_2(checkboxBoxComposer, compositeKeyHashCode2,
                    ComposeUiNode.Companion_2.getSetCompositeKeyHash());
            Updater.reconcile_impl(checkboxBoxComposer, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(checkboxBoxComposer, materializeModifier2, ComposeUiNode.Companion_2.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo");
            ComposerKt.sourceInformationMarkerStart(composer, -1038260867,
                    "C348@17469L213,330@15981L1042,328@15804L1924:EnableContactScreen.kt#zg9xyd");
            // A row with no entry in adminCheckStates is shown as unchecked rather than failing.
            MutableState checkState = (MutableState) adminCheckStates.get(admin.getId());
            boolean isChecked = checkState != null && (Boolean) checkState.getValue();
            // The checkbox is only usable for users without a phone who are not the main admin
            boolean checkboxEnabled = !isMainAdmin && !hasPhone;
            // The checkbox is made fully transparent rather than removed, so it still takes its
            // 48dp slot and the columns stay aligned between rows.
            Modifier checkboxModifier = AlphaKt.alpha(Modifier.Companion_2, !isMainAdmin && !hasPhone ? 1.0F : 0.0F);
            CheckboxColors colors = CheckboxDefaults.INSTANCE.colors_5tl4gsc(ColorKt.getTeal700(),
                    Color.Companion.getGray_0d7_KjU(), 0L, 0L, 0L, 0L, composer, 1572912, 60);

            ComposerKt.sourceInformationMarkerStart(composer, 105059828, "CC(remember):EnableContactScreen.kt#9igjgp");
            // The check handler is rebuilt only when the map instance or the admin instance
            // changes. The other state holders it captures are assumed to stay the same instance
            // for the life of the screen.
            boolean changedInstance = composer.changedInstance(adminCheckStates) | composer.changedInstance(admin);
            Object rememberedCheckedChange = composer.rememberedValue();
            if (changedInstance || rememberedCheckedChange == Composer.Companion_2.getEmpty()) {
                rememberedCheckedChange = new EnableContactScreenEnableContactScreenClosure3x1x1x1x1x1x1x2x1x1x1x1(
                        previousCheckState, adminCheckStates, admin, currentUserId, isAdminDialog, phoneInput,
                        showSelectionDialog, userCommunicationType, isPopupShown);
                composer.updateRememberedValue(rememberedCheckedChange);
            }
            Function1 onCheckedChange = (Function1) rememberedCheckedChange;
            ComposerKt.sourceInformationMarkerEnd(composer);
            CheckboxKt.Checkbox(isChecked, onCheckedChange, checkboxModifier, checkboxEnabled, colors, null, composer,
                    0, 32);

            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Closes the checkbox box node opened above.
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);

            // ── admin name text ───────────────────────────────────────────────────
            String phone = admin.getPhone();
            // The name and phone are joined with " | ". A null phone is replaced by a fixed
            // Persian placeholder before engToPersian is applied to the whole string.
            String persianName = latinAndPersian.engToPersian(admin.getName() + " | "
                    + (phone == null ? "تعریف نشده" : phone));
            long textColor = Color.Companion.getBlack_0d7_KjU();
            int textAlign = TextAlign.Companion.getCenter_e0LSkKk();
            // Weight 1 lets the text take all width left over after the two 48dp boxes, with 8dp
            // padding on every side.
            Modifier modifierWeight = PaddingKt.padding_3ABfNKs(
                    RowScope.weight$default(rowScope, Modifier.Companion_2, 1.0F, false, 2, null),
                    Dp.constructor_impl(8.0F));
            TextKt.Text_Nvy7gAk(persianName, modifierWeight, textColor, null, 0L, null, null, null, 0L, null,
                    TextAlign.box_impl(textAlign), 0L, 0, false, 0, 0, null, null, composer, 384, 0, 261112);

            // ── icon button ───────────────────────────────────────────────────────
            Modifier buttonBoxModifier = SizeKt.size_3ABfNKs(
                    PaddingKt.padding_qDBjuR0$default(Modifier.Companion_2, 0.0F, 0.0F, Dp.constructor_impl(8.0F),
                            0.0F, 11, null),
                    Dp.constructor_impl(48.0F));
            Alignment center2 = Alignment.Companion_2.getCenter();
            ComposerKt.sourceInformationMarkerStart(composer, 1042775818,
                    "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo");
            MeasurePolicy maybeCachedBoxMeasurePolicy2 = BoxKt.maybeCachedBoxMeasurePolicy(center2, false);
            ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
                    "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh");
            int compositeKeyHashCode3 = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap currentCompositionLocalMap3 = composer.getCurrentCompositionLocalMap();
            Modifier materializeModifier3 = ComposedModifierKt.materializeModifier(composer, buttonBoxModifier);
            Function0<ComposeUiNode> constructor3 = ComposeUiNode.Companion_2.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -553112988,
                    "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor3);
            } else {
                composer.useNode();
            }
            Composer buttonBoxComposer = Updater.constructor_impl(composer);
            Updater.set_impl_2(buttonBoxComposer, maybeCachedBoxMeasurePolicy2,
                    ComposeUiNode.Companion_2.getSetMeasurePolicy());
            Updater.set_impl_2(buttonBoxComposer, currentCompositionLocalMap3,
                    ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
            Updater.set_impl_2(buttonBoxComposer, compositeKeyHashCode3,
                    ComposeUiNode.Companion_2.getSetCompositeKeyHash());
            Updater.reconcile_impl(buttonBoxComposer, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(buttonBoxComposer, materializeModifier3, ComposeUiNode.Companion_2.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo");
            ComposerKt.sourceInformationMarkerStart(composer, 88305344,
                    "C374@18960L788,373@18890L1706:EnableContactScreen.kt#zg9xyd");
            // The button is only usable for users with a phone who are not the main admin
            boolean buttonEnabled = hasPhone && !isMainAdmin;
            // The button is hidden through alpha so its slot still holds its place in the row.
            Modifier buttonModifier = AlphaKt.alpha(Modifier.Companion_2, hasPhone && !isMainAdmin ? 1.0F : 0.0F);

            ComposerKt.sourceInformationMarkerStart(composer, -412792115, "CC(remember):EnableContactScreen.kt#9igjgp");
            // hasPhone and isMainAdmin are captured by value in the click handler, so changes to
            // either must also rebuild it.
            boolean changed2 = composer.changed(hasPhone) | composer.changed(isMainAdmin)
                    | composer.changedInstance(adminCheckStates) | composer.changedInstance(admin);
            Object rememberedClick = composer.rememberedValue();
            if (changed2 || rememberedClick == Composer.Companion_2.getEmpty()) {
                rememberedClick = new EnableContactScreenEnableContactScreenClosure3x1x1x1x1x1x1x2x1x2x1x1(hasPhone,
                        isMainAdmin, previousCheckState, adminCheckStates, admin, currentUserId, isAdminDialog,
                        phoneInput, showConfirmDisableDialog, isPopupShown);
                composer.updateRememberedValue(rememberedClick);
            }
            Function0 onClick = (Function0) rememberedClick;
            ComposerKt.sourceInformationMarkerEnd(composer);
            IconButtonKt.IconButton(onClick, buttonModifier, buttonEnabled, null, null, null,
                    ComposableSingletons$EnableContactScreenKt.INSTANCE.getLambda$_750266601$app(), composer, 1572864,
                    56);

            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Closes the button box node.
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Closes the outer row node. It must come after both child boxes have been closed.
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Matches startReplaceGroup at the top of the row. It must be reached on every path
            // that executes the body.
            composer.endReplaceGroup();

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // The row was judged unchanged, so its previous output is kept as it was.
        composer.skipToGroupEnd();
    }
}

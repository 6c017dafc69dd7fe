/*
 * Renders a full-screen network-error panel as a composable function object: an image, a fixed
 * error message, a support button, a clickable retry text and a block of community link buttons.
 * invoke builds three nested layout nodes through the composer: an outer column, a community
 * column and a link row. Each node is created on first insertion and reused afterwards, and their
 * groups must be closed in reverse order. The five constructor values are kept in final fields and
 * read on every invocation: the colors style the button, the title and the links, and the two
 * callbacks drive the button and the retry text.
 */
package app.network.error;

import app.tasks.CompositionScope;
import app.tasks.Composer;
import app.tasks.EmptyComposerMarker;
import runtime.Updaters;

import text.TextLayoutBlock;

import ui.Modifier;
import ui.ModifierCompanion;

import theme.Colors;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import foundation.IconButtonLayout;

import layout.VerticalArrangement;
import layout.ItemSpacing;
import layout.ItemLayoutState;
import layout.SizeModifiers;
import layout.HorizontalAlignments;
import layout.SpacerLayouts;
import layout.ColumnMeasurePolicy;
import layout.MeasurePolicy;
import layout.DividerSpacer;
import layout.HorizontalAlignment;
import layout.SpacingSpec;

import graphics.IconTintFilter;

import node.LayoutNodeProperties;
import node.NodeFactory;

import shape.ShapeDefaults;
import shape.ButtonShape;

import material.ButtonComponent;
import material.TextComponent;
import material.ButtonColors;
import material.ButtonDefaults;

import links.LinkRowComposable;

import buttons.ButtonConfig;

import unit.DimensionUnits;

import resources.ChannelReader;

import compose.ColumnScopeHelper;

import callbacks.ItemCallback;

import actions.RetryLambda;

/**
 * Implements the two-argument function shape, taking a composer and a boxed int of change flags,
 * and returns Unit on every path.
 */
public final class NetworkErrorContent implements Function2 {
    /**
     * Passed to ButtonDefaults.colors to style the support button.
     */
    public final long contentColor;
    /**
     * Handed unchanged to the support button as its click action.
     */
    public final Function0 onSupportClick;
    /**
     * Never clicked directly; it is wrapped in a remembered RetryLambda that the retry text's
     * clickable modifier invokes.
     */
    public final Function0 onRetry;
    /**
     * Text color of the community title only.
     */
    public final long communityColor;
    /**
     * Passed to every link button rendered in the row.
     */
    public final long linkColor;

    public NetworkErrorContent(
        long contentColor,
        Function0 onSupportClick,
        Function0 onRetry,
        long communityColor,
        long linkColor
    ) {
        this.contentColor = contentColor;
        this.onSupportClick = onSupportClick;
        this.onRetry = onRetry;
        this.communityColor = communityColor;
        this.linkColor = linkColor;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedFlags) {
        Composer composer = (Composer) composerArg;
        // The body is skipped only when the low two bits of the flags equal 2 and the composer
        // reports it may skip. Any other flag value, or a composer that is not skipping, re-emits
        // the whole tree.
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The outer column fills the available size with 24 units of padding and centers its
            // children horizontally. The community column reuses the same alignment.
            VerticalArrangement verticalArrangement = SizeModifiers.fillMaxSize;
            Modifier columnModifier = SpacerLayouts.padding(verticalArrangement, 24);
            HorizontalAlignment horizontalAlignment = HorizontalAlignments.center;
            MeasurePolicy columnPolicy = ColumnMeasurePolicy.measurePolicy(horizontalAlignment, composer, 48);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionScope localScope = composer.currentScope();
            Modifier materializedModifier = ColumnScopeHelper.materialize(composer, columnModifier);
            NodeFactory constructor = LayoutNodeProperties.Constructor;
            // A node is created only while the composer is inserting, that is, on first
            // composition. On later passes the existing node is reused, and the Updaters calls
            // refresh its measure policy, locals, key hash and modifier.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Updaters.set(composer, columnPolicy, LayoutNodeProperties.SetMeasurePolicy);
            Updaters.set(composer, localScope, LayoutNodeProperties.SetResolvedCompositionLocals);
            Updaters.set(composer, Integer.valueOf(keyHash), LayoutNodeProperties.SetCompositeKeyHash);
            Updaters.apply(composer, LayoutNodeProperties.SetDefaults);
            Updaters.set(composer, materializedModifier, LayoutNodeProperties.SetModifier);
            // Children of the outer column, in order: spacer, a 100-unit image, a 24 gap, the
            // message, a 32 gap, a full-width 48-high button, a 16 gap, the retry text, a spacer,
            // then the community column.
            SpacerLayouts.spacer(composer, DividerSpacer.create());
            IconButtonLayout.image(ChannelReader.painter(2130968607, composer), "Network Error", SizeModifiers.size(100), null, IconTintFilter.DEFAULT, 0.0F, composer, 25016, 104);
            ModifierCompanion emptyModifier = ModifierCompanion.INSTANCE;
            SpacerLayouts.spacer(composer, SizeModifiers.height(emptyModifier, 24));
            String errorMessage = "Service exception. Please contact customer service\nor try again later.";
            long textColorWhite100 = Colors.WHITE;
            // The message uses 15sp text with a 22sp line height. Its embedded newline forces the
            // line break at a fixed point rather than leaving it to wrapping.
            TextComponent.text(errorMessage, null, textColorWhite100, DimensionUnits.sp(15), null, 0L, new TextLayoutBlock(3), DimensionUnits.sp(22), 0, false, 0, 0, null, composer, 24966, 48, 259050);
            SpacerLayouts.spacer(composer, SizeModifiers.height(emptyModifier, 32));
            Modifier buttonModifier = SizeModifiers.height(SizeModifiers.fillMaxWidth, 48);
            ButtonColors buttonColors = ButtonDefaults.colors(this.contentColor, composer);
            ButtonShape buttonShape = ShapeDefaults.rounded(8);
            ButtonConfig buttonContent = DefaultButtonConfig.content;
            // The button's inner content comes from the shared DefaultButtonConfig.content, drawn
            // inside a shape with 8-unit rounded corners.
            ButtonComponent.button(this.onSupportClick, buttonModifier, false, buttonShape, buttonColors, null, null, buttonContent, composer, 805306416);
            SpacerLayouts.spacer(composer, SizeModifiers.height(emptyModifier, 16));
            long retryFontSize = DimensionUnits.sp(16);
            composer.startReplaceGroup(5004770);
            Function0 retryOnClickFunction = this.onRetry;
            // The cached action is rebuilt only when onRetry differs from the last composition or
            // when nothing has been stored yet, which shows as the EMPTY marker on the first pass.
            // Otherwise the stored RetryLambda is reused, so the clickable modifier receives the
            // same instance across recompositions.
            boolean changed = composer.changed(retryOnClickFunction);
            Object value = composer.rememberedValue();
            if (changed || value == EmptyComposerMarker.EMPTY) {
                value = new RetryLambda(retryOnClickFunction, 1);
                composer.updateRememberedValue(value);
            }
            Function0 retryAction = (Function0) value;
            // Closes the replace group opened just before onRetry was read. It must be balanced
            // before the next child is emitted.
            composer.endGroup(false);
            Modifier retryClickableModifier = IconButtonLayout.clickable(emptyModifier, retryAction);
            TextComponent.text("Retry", SpacerLayouts.padding(retryClickableModifier, 8), textColorWhite100, retryFontSize, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24966, 0, 262120);
            SpacerLayouts.spacer(composer, DividerSpacer.create());
            // The second column has 20 units of vertical padding and the same centered alignment.
            // It holds the title and the link row.
            Modifier communityModifier = SpacerLayouts.paddingVertical(emptyModifier, 20);
            MeasurePolicy communityPolicy = ColumnMeasurePolicy.measurePolicy(horizontalAlignment, composer, 48);
            int communityKeyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionScope communityScope = composer.currentScope();
            Modifier communityMaterialized = ColumnScopeHelper.materialize(composer, communityModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Updaters.set(composer, communityPolicy, LayoutNodeProperties.SetMeasurePolicy);
            Updaters.set(composer, communityScope, LayoutNodeProperties.SetResolvedCompositionLocals);
            Updaters.set(composer, Integer.valueOf(communityKeyHash), LayoutNodeProperties.SetCompositeKeyHash);
            Updaters.apply(composer, LayoutNodeProperties.SetDefaults);
            Updaters.set(composer, communityMaterialized, LayoutNodeProperties.SetModifier);
            String communityTitle = "Official Community";
            long communityTextFontSize = DimensionUnits.sp(12);
            Modifier titleModifier = SpacerLayouts.paddingVertical(emptyModifier, 12);
            long titleColor = this.communityColor;
            TextComponent.text(communityTitle, titleModifier, titleColor, communityTextFontSize, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 25014, 0, 262120);
            // Links are laid out in a row with 12 units between items.
            SpacingSpec spacingSpec = new SpacingSpec(12, new ItemCallback(9));
            ItemLayoutState rowPolicy = ItemSpacing.rowMeasurePolicy(spacingSpec, composer);
            int rowKeyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionScope rowScope = composer.currentScope();
            Modifier rowMaterialized = ColumnScopeHelper.materialize(composer, emptyModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Updaters.set(composer, rowPolicy, LayoutNodeProperties.SetMeasurePolicy);
            Updaters.set(composer, rowScope, LayoutNodeProperties.SetResolvedCompositionLocals);
            Updaters.set(composer, Integer.valueOf(rowKeyHash), LayoutNodeProperties.SetCompositeKeyHash);
            Updaters.apply(composer, LayoutNodeProperties.SetDefaults);
            Updaters.set(composer, rowMaterialized, LayoutNodeProperties.SetModifier);
            // Wraps the link loop in its own group, so a changing number of link buttons stays
            // inside that group.
            composer.startReplaceGroup(812989249);
            Iterable links = CollectionsKt.listOf(
                new LinkItem(2130968609, "https://community.example/en"),
                new LinkItem(2130968604, ""),
                new LinkItem(2130968610, ""),
                new LinkItem(2130968611, "https://community.example/en"),
                new LinkItem(2130968605, ""),
                new LinkItem(2130968612, ""),
                new LinkItem(2130968606, "")
            );
            // Only links with a non-blank URL are shown.
            ArrayList visibleLinks = new ArrayList();
            // Filtering runs on every invocation. With the list as written, only the first and
            // fourth entries have a non-blank url, so two link buttons are rendered, and both
            // carry the same url.
            for (Object link : links) {
                if (!StringsKt.isBlank(((LinkItem) link).url)) {
                    visibleLinks.add(link);
                }
            }
            Iterator it = visibleLinks.iterator();
            while (it.hasNext()) {
                // Each button receives linkColor and the same flag value of 48.
                LinkRowComposable.linkButton((LinkItem) it.next(), this.linkColor, composer, 48);
            }
            // Closes the link-loop group. The three endGroup(true) calls that follow pair with the
            // three startReusableNode calls and close the row, the community column and the outer
            // column, in that order. Any change to the nesting must keep these counts balanced.
            composer.endGroup(false);
            composer.endGroup(true);
            composer.endGroup(true);
            composer.endGroup(true);
        }
        // Unit is returned whether the body ran or was skipped.
        return Unit.INSTANCE;
    }
}

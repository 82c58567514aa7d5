/*
 * Provides Compose building blocks for image and text buttons, a two-slot SIM picker and Coil
 * image loading helpers. The first two image buttons hold no state: the caller passes isSelected
 * and reacts to onClick, and colours come from the system dark-theme flag, with contentColor as an
 * optional override. The grouped image button and TextOnlyCircularButton instead read their
 * selection from radioGroupStates, a map held by this object and keyed by groupId. Every button
 * with the same groupId, of either kind, therefore reads one shared MutableState and redraws when
 * it changes. The Coil helpers either build a separate ImageLoader with bounded caches or work on
 * Coil's singleton loader, so preloading and clearing reach only the singleton's caches.
 */
package ir.syvavio.antitheft.app.core.ui.tools.image

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import coil3.compose.rememberAsyncImagePainter
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.memory.MemoryCache
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.SelectedSim
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreen
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreenDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import java.io.IOException

/**
 * Because radioGroupStates lives in an object, group selections outlive any one composition and
 * last as long as the process. Nothing in this file removes an entry, so a group's selection
 * carries over between screens that reuse the same groupId.
 */
object ImageTools {
    /**
     * Draws a 48dp circular button holding the image, with an optional caption under it. Selection
     * changes only the border and caption colours. The caller owns isSelected and must change it
     * from onClick for the look to change. The content description joins the imgBtnDescription
     * string with ": " and text when text is present; for example, text = "Home" gives
     * "<description>: Home".
     */
    @Composable
    fun ImageButtonWithTextBelow(
        image: Painter,
        isSelected: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        text: String? = null,
        tint: Color? = null,
        contentColor: Color? = null
    ) {
        // An explicit contentColor overrides the theme colour for the selected border. The
        // unselected border (unselectedBorderColor) ignores it.
        val primaryColor = contentColor ?: if (isSystemInDarkTheme()) TirajehBoldGreenDark
        else SplashBgColorDark
        // An unselected button still shows a coloured ring: InvisibilityIconColor in dark theme
        // and TirajehBoldGreen in light theme.
        val unselectedBorderColor = if (isSystemInDarkTheme()) InvisibilityIconColor
        else TirajehBoldGreen
        // In dark theme the selected caption matches the selected border. In light theme the
        // caption falls back to InvisibilityIconColor while the border falls back to
        // SplashBgColorDark, so the two can differ.
        val selectedTextColor = contentColor ?: if (isSystemInDarkTheme()) TirajehBoldGreenDark
        else InvisibilityIconColor

        // Unselected text uses SplashBgColorDark in both light and dark themes.
        val unselectedTextColor = SplashBgColorDark

        // The 8dp padding is chained after the caller's modifier, so it sits inside any size or
        // background the caller set.
        Column(
            modifier = modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Elevation is 0dp at rest and rises to 10dp only while pressed. clip(CircleShape)
            // keeps the press ripple inside the circle.
            Button(
                onClick = onClick,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isSystemInDarkTheme()) AddDevBgDark
                    else AddDevBg
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 10.dp
                ),
                border = BorderStroke(1.5.dp, if (isSelected) primaryColor else unselectedBorderColor),
                contentPadding = PaddingValues(8.dp)
            ) {
                Box(
                    modifier = Modifier.size(44.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // tint is applied as a ColorFilter over the whole painter. With a null tint
                    // the image keeps its own colours.
                    Image(
                        painter = image,
                        contentDescription = stringResource(R.string.imgBtnDescription) + (text?.let { ": $it" } ?: ""),
                        modifier = Modifier.size(40.dp),
                        colorFilter = tint?.let { ColorFilter.tint(it) }
                    )
                }
            }

            // With a null text no Text is emitted, so the column holds only the button.
            text?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .align(Alignment.CenterHorizontally),
                    color = if (isSelected) selectedTextColor else unselectedTextColor,
                    fontSize = customTypography.labelMedium.fontSize
                )
            }
        }
    }

    /**
     * Uses the same layout and colour rules as the padded ImageButtonWithTextBelow. The only
     * difference is that the caller's modifier is used unchanged, so no 8dp gap is added around
     * the column.
     */
    @Composable
    fun ImageButtonWithTextBelowNoPadding(
        image: Painter,
        isSelected: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        text: String? = null,
        tint: Color? = null,
        contentColor: Color? = null
    ) {
        val primaryColor = contentColor ?: if (isSystemInDarkTheme()) TirajehBoldGreenDark
        else SplashBgColorDark
        val unselectedBorderColor = if (isSystemInDarkTheme()) InvisibilityIconColor
        else TirajehBoldGreen
        val selectedTextColor = contentColor ?: if (isSystemInDarkTheme()) TirajehBoldGreenDark
        else InvisibilityIconColor

        val unselectedTextColor = SplashBgColorDark

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Button(
                onClick = onClick,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isSystemInDarkTheme()) AddDevBgDark
                    else AddDevBg
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 10.dp
                ),
                border = BorderStroke(1.5.dp, if (isSelected) primaryColor else unselectedBorderColor),
                contentPadding = PaddingValues(8.dp)
            ) {
                Box(
                    modifier = Modifier.size(44.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = image,
                        contentDescription = stringResource(R.string.imgBtnDescription) + (text?.let { ": $it" } ?: ""),
                        modifier = Modifier.size(40.dp),
                        colorFilter = tint?.let { ColorFilter.tint(it) }
                    )
                }
            }

            text?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .align(Alignment.CenterHorizontally),
                    color = if (isSelected) selectedTextColor else unselectedTextColor,
                    fontSize = customTypography.labelMedium.fontSize
                )
            }
        }
    }

    // کش دائمی برای نگهداری وضعیت گزینه‌های انتخابی همه گروه‌ها
    private val radioGroupStates = mutableMapOf<String, MutableState<String?>>()

    // نگهداری حالت گروهی برای اعضای مختلف دکمه‌ها
    @Composable
    fun ImageButtonWithTextBelow(
        groupId: String,
        itemId: String,
        image: Painter,
        text: String? = null,
        defaultSelectedId: String? = null,
        onItemSelected: (String) -> Unit,
        selectable: Boolean = true,
        clickable: Boolean = true,
        contentColor: Color? = null,
        tintColor: Color? = null,
        modifier: Modifier = Modifier,
        buttonModifier: Modifier = Modifier,
        boxModifier: Modifier = Modifier,
        imageModifier: Modifier = Modifier,
        textModifier: Modifier = Modifier
    ) {
        // نگهداری و مدیریت وضعیت گزینه‌ی انتخابی برای گروه
        val selectedState = remember(groupId) {
            // getOrPut creates the group's state only on first use and seeds it with that caller's
            // defaultSelectedId. Later buttons in the same group get the existing state, so their
            // own defaultSelectedId does not reseed it here. remember(groupId) repeats the lookup
            // only when groupId changes.
            radioGroupStates.getOrPut(groupId) { mutableStateOf(defaultSelectedId) }
        }

        // The value from ResetImageButtonSelection is rebuilt whenever the shared state object or
        // defaultSelectedId changes.
        val selectionEffect = remember(selectedState, defaultSelectedId) {
            ResetImageButtonSelection(selectedState, defaultSelectedId)
        }
        // With two arguments, LaunchedEffect takes defaultSelectedId as its key and
        // selectionEffect as its body. The body therefore runs on first composition and restarts
        // each time defaultSelectedId changes.
        LaunchedEffect(defaultSelectedId, selectionEffect)

        // A non-clickable button is drawn at half opacity, and the alpha covers both the button
        // and its caption.
        val clickableAlpha = if (clickable) 1f else 0.5f

        Column(
            modifier = modifier
                .padding(8.dp)
                .alpha(clickableAlpha),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The item equal to defaultSelectedId is disabled even when clickable is true. For
            // example, defaultSelectedId = "a" disables button "a" while button "b" stays enabled.
            // disabledContainerColor below makes that disabled button's fill transparent.
            val isClickable = defaultSelectedId != itemId && clickable

            val elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 0.dp,
                pressedElevation = 10.dp
            )

            val contentPadding = PaddingValues(12.dp)
            val buttonColors = ButtonDefaults.buttonColors(
                containerColor = if (isSystemInDarkTheme()) AddDevBgDark
                else AddDevBg,
                disabledContainerColor = Color.Transparent
            )

            // The highlight needs both conditions: the group's shared value must equal itemId, and
            // selectable must be true. With selectable = false the button never looks selected,
            // even when the group points at it.
            val borderColor = when {
                selectedState.value == itemId && selectable -> {
                    contentColor ?: if (isSystemInDarkTheme()) TirajehBoldGreenDark
                    else InvisibilityIconColor
                }
                else -> if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
            }

            val border = BorderStroke(1.5.dp, borderColor)

            Button(
                onClick = {
                    if (defaultSelectedId != itemId) {
                        // onClick only reports itemId and does not write selectedState itself, so
                        // the highlight moves only when the group's shared state is set elsewhere.
                        // The defaultSelectedId check repeats the enabled rule, so the default
                        // item never reports a click.
                        onItemSelected(itemId)
                    }
                },
                modifier = buttonModifier
                    .size(68.dp)
                    .clip(CircleShape),
                enabled = isClickable,
                colors = buttonColors,
                elevation = elevation,
                border = border,
                contentPadding = contentPadding
            ) {
                Box(
                    modifier = boxModifier
                        .size(64.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = image,
                        contentDescription = stringResource(R.string.imgBtnDescription) + ": $text",
                        modifier = imageModifier
                            .size(50.dp),
                        colorFilter = tintColor?.let { ColorFilter.tint(it) }
                    )
                }
            }

            text?.let {
                // A selected caption takes the same colour as the highlighted border. Unselected
                // captions use SplashBgColorDark in both themes, while the unselected border
                // switches to SplashBgColor in light theme.
                val textColor = when {
                    selectedState.value == itemId && selectable -> {
                        contentColor ?: if (isSystemInDarkTheme()) TirajehBoldGreenDark
                        else InvisibilityIconColor
                    }
                    else -> SplashBgColorDark
                }

                Text(
                    text = it,
                    modifier = textModifier
                        .padding(top = 4.dp)
                        .align(Alignment.CenterHorizontally),
                    color = textColor,
                    fontSize = customTypography.labelMedium.fontSize
                )
            }
        }
    }


    /**
     * Lays a 50dp icon beside a rounded pill that holds up to two SIM buttons split by a 1dp
     * divider. The caller's modifier styles only the inner pill; the outer row does not receive
     * it. A click passes SelectedSim.SIM_ONE.value or SIM_TWO.value to onSimSelected. The slot
     * whose value equals selectedSimSlot gets the green title. The default titles come from
     * stringResource, which is allowed because defaults are evaluated in this composable's
     * context.
     */
    @Composable
    fun SimSelectionRow(
        isSim1Occupied: Boolean,
        isSim2Occupied: Boolean,
        selectedSimSlot: Int,
        onSimSelected: (Int) -> Unit,
        startImage: Painter,
        modifier: Modifier = Modifier,
        sim1Title: String = stringResource(id = R.string.sim1),
        sim2Title: String = stringResource(id = R.string.sim2)
    ) {
        // 260dp is the 50dp icon plus the 210dp pill. The -7dp offset shifts the whole row left
        // without changing its measured size.
        Row(
            modifier = Modifier
                .width(260.dp)
                .offset(x = (-7).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 25dp offset moves the icon right, over the pill's rounded start, while it still
            // takes 50dp in layout. zIndex(1f) draws it above the pill so the overlap shows the
            // icon.
            Image(
                painter = startImage,
                contentDescription = null,
                modifier = Modifier
                    .padding(0.dp)
                    .size(50.dp)
                    .offset(x = 25.dp)
                    .zIndex(1f),
            )

            // The end padding comes before background, so the 14dp gap lies outside the coloured
            // pill, which ends up 210 - 14 = 196dp wide.
            Row(
                modifier = modifier
                    .width(210.dp)
                    .padding(end = 14.dp)
                    .background(
                        color = if (isSystemInDarkTheme()) TirajehFieldsBgDark
                        else TirajehFieldsBgLight,
                        shape = RoundedCornerShape(48.dp)
                    )
                    .height(dimensionResource(id = R.dimen.button_height)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An unoccupied slot emits no button. The other slot's weight(1f) then takes all
                // the width left beside the divider. With both slots empty, only the divider
                // remains.
                if (isSim1Occupied) {
                    // The container colour equals the pill background, so only the title colour
                    // shows which slot is selected.
                    Button(
                        onClick = { onSimSelected(SelectedSim.SIM_ONE.value) },
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensionResource(id = R.dimen.button_height)),
                        shape = RoundedCornerShape(
                            topStart = 48.dp,
                            bottomStart = 48.dp,
                            topEnd = 0.dp,
                            bottomEnd = 0.dp
                        ),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark
                            else TirajehFieldsBgLight
                        )
                    ) {
                        Text(
                            text = sim1Title,
                            color = if (selectedSimSlot == SelectedSim.SIM_ONE.value) {
                                if (isSystemInDarkTheme()) TirajehBoldGreenDark else TirajehBoldGreen
                            } else {
                                if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                            },
                            fontWeight = FontWeight.Normal
                        )
                    }
                }

                // The divider uses the add-device background colours so it stands out from the
                // pill. It is drawn even when a neighbouring slot is hidden.
                val dividerColor = if (isSystemInDarkTheme()) AddDevBgDark
                else AddDevBg

                Canvas(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                ) {
                    drawRect(
                        color = dividerColor
                    )
                }

                if (isSim2Occupied) {
                    // This button is rounded only on its end side, mirroring slot one, so the two
                    // buttons together trace the pill's outline.
                    Button(
                        onClick = { onSimSelected(SelectedSim.SIM_TWO.value) },
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensionResource(id = R.dimen.button_height)),
                        shape = RoundedCornerShape(
                            topEnd = 48.dp,
                            bottomEnd = 48.dp,
                            topStart = 0.dp,
                            bottomStart = 0.dp
                        ),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark
                            else TirajehFieldsBgLight
                        )
                    ) {
                        Text(
                            text = sim2Title,
                            color = if (selectedSimSlot == SelectedSim.SIM_TWO.value) {
                                if (isSystemInDarkTheme()) TirajehBoldGreenDark else TirajehBoldGreen
                            } else {
                                if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                            },
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun LoadImageWithCoil(imageUrl: String) {
        // No loader is passed, so Coil's default loader serves this image, not one built by
        // createCustomImageLoader.
        val painter = rememberAsyncImagePainter(imageUrl)
        // A null content description marks the image as decorative, so accessibility services skip
        // it.
        Image(painter = painter, contentDescription = null)
    }

    /**
     * ایجاد یک ImageLoader سفارشی با کش‌گذاری بهینه
     */
    fun createCustomImageLoader(context: Context) =
        ImageLoader
            .Builder(context)
            .memoryCache {
                // maxSizePercent(context, 0.25) sizes the memory cache at a quarter of the memory
                // Coil computes as available to the app. Each call to createCustomImageLoader
                // builds a new loader with its own memory cache, so separate instances do not
                // share it.
                MemoryCache
                    .Builder()
                    .maxSizePercent(context, 0.25)
                    .build()
            }.diskCache {
                // Disk entries live in image_cache under the app cache directory, capped at 50 *
                // 1024 * 1024 = 52,428,800 bytes. The system may delete files there when storage
                // runs low.
                DiskCache
                    .Builder()
                    .directory(context.cacheDir.resolve("image_cache"))
                    .maxSizeBytes(50 * 1024 * 1024)
                    .build()
            }.networkCachePolicy(CachePolicy.ENABLED)
            .build()

    @Composable
    fun LoadImageWithCustomLoader(
        imageUrl: String,
        imageLoader: ImageLoader
    ) {
        // The supplied loader's caches and policies serve this image, and AsyncImage sizes itself
        // from the loaded image and the layout constraints.
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            imageLoader = imageLoader
        )
    }

    /**
     * پیش‌بارگذاری تصویر
     */
    fun preloadImage(
        context: Context,
        imageUrl: String
    ) {
        // The request has no target, so it only fetches and decodes the image, filling the
        // loader's caches.
        val request =
            ImageRequest
                .Builder(context)
                .data(imageUrl)
                .build()

        // enqueue returns at once and the load runs in the background. The returned Disposable is
        // dropped, so this preload cannot be cancelled from here. Only the singleton loader is
        // warmed, not one from createCustomImageLoader.
        SingletonImageLoader.get(context).enqueue(request)
    }

    /**
     * پاک‌سازی کش تصاویر
     */
    @Throws(IOException::class)
    fun clearCoilCache(context: Context) {
        // Clears only the singleton loader's caches. A loader from createCustomImageLoader keeps
        // its own memory cache untouched unless it is the one registered as the singleton.
        val imageLoader = SingletonImageLoader.get(context)
        // The memory cache is cleared before the disk cache. If the singleton has no memory cache,
        // !! throws NullPointerException and the disk cache is left as it was.
        imageLoader.memoryCache!!.clear()
        imageLoader.diskCache?.clear()
    }

    // دکمه ریدیویی دایروی مخصوص متن فقط بدون دیزاین
    @Composable
    fun TextOnlyCircularButton(
        modifier: Modifier = Modifier,
        buttonModifier: Modifier = Modifier,
        textModifier: Modifier = Modifier,
        groupId: String,
        itemId: String,
        text: String,
        defaultSelectedId: String? = null,
        onItemSelected: (String) -> Unit,
        selectable: Boolean = true,
        clickable: Boolean = true
    ) {
        // Shares radioGroupStates with the grouped image button, so an image button and a text
        // button given the same groupId read and show one selection.
        val selectedState = remember(groupId) {
            radioGroupStates.getOrPut(groupId) { mutableStateOf(defaultSelectedId) }
        }

        // Uses the same effect wiring as the grouped image button, with
        // ResetCircularButtonSelection as the body run under LaunchedEffect.
        val selectionEffect = remember(selectedState, defaultSelectedId) {
            ResetCircularButtonSelection(selectedState, defaultSelectedId)
        }
        LaunchedEffect(defaultSelectedId, selectionEffect)

        // isSelected drives the fill, border and text colour together.
        val isSelected = selectedState.value == itemId && selectable

        val alpha = if (clickable) 1f else 0.5f

        Column(
            modifier = modifier.alpha(alpha),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // As with the grouped image button, the default item is disabled. Its disabled look
            // comes from Material defaults, since only the enabled colours are set below.
            val buttonEnabled = defaultSelectedId != itemId && clickable

            val elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 0.dp,
                pressedElevation = 10.dp
            )

            // A selected button inverts to white text on black, and an unselected one shows black
            // text on white.
            val buttonColors =
                ButtonDefaults.buttonColors(
                    containerColor = if (isSelected) Color.Black else Color.White,
                    contentColor = if (isSelected) Color.White else Color.Black
                )

            // The border matches the fill, so it adds 1.5dp of the same colour rather than a
            // contrasting ring.
            val border = BorderStroke(
                1.5.dp,
                if (isSelected) Color.Black else Color.White
            )

            Button(
                onClick = {
                    if (defaultSelectedId != itemId) {
                        // As in the image button, the default item is kept from reporting a click,
                        // and selectedState is not written here.
                        onItemSelected(itemId)
                    }
                },
                modifier =
                    buttonModifier
                        .size(24.dp)
                        .clip(CircleShape),
                enabled = buttonEnabled,
                colors = buttonColors,
                elevation = elevation,
                border = border
            ) {
                // The text colour repeats the button's contentColor choice, so it stays black or
                // white even if textModifier changes other styling.
                Text(
                    text = text,
                    modifier = textModifier,
                    color = if (isSelected) Color.White else Color.Black,
                    fontSize = customTypography.labelMedium.fontSize
                )
            }
        }
    }
}

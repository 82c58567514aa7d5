/*
 * Supplies the enter, exit, popEnter and popExit slide animations for a Compose navigation host,
 * choosing each one from the route strings of the outgoing and incoming back-stack entries. Every
 * lambda checks the same three cases in a fixed order. The first case is a vertical slide between
 * "deviceList" and a device root screen. The second is a vertical slide when either side is a
 * child route. Otherwise the slide is horizontal, and its direction comes from the two routes'
 * positions in the bottom-navigation list. Null routes match no list or prefix, so they fall
 * through to the horizontal fallback.
 */
package ir.syvavio.antitheft.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

object NavTransitions {
    /**
     * Durations in milliseconds passed to tween: 220 for horizontal slides and 280 for vertical
     * ones.
     */
    private const val horizontalDurationMillis = 220
    private const val verticalDurationMillis = 280

    private val animEasing: Easing = FastOutSlowInEasing
    /**
     * The list order sets the horizontal direction. Lookup is by exact match, so a route carrying
     * arguments is never found here.
     */
    private val bottomNavigationRoutes = listOf(
        "MainDetailsScreen",
        "SettingsScreen",
        "AdvanceSettingsScreen",
        "BluetoothScreen",
        "SupportScreen",
        "JackScreen",
        "JackSettingsScreen",
        "JackSupportScreen"
    )
    /**
     * Matched with a case-sensitive startsWith, which is why both "zonesList/" and
     * "ZonesListScreen/" are listed separately.
     */
    private val childRoutePrefixes = listOf(
        "deviceLogs/",
        "relaysDetails/",
        "zonesList/",
        "ZonesListScreen/",
        "enableZone/",
        "zoneAction/",
        "wirelessZonesSelectionSettings/",
        "remoteSettingsScreen/",
        "contactSettingsScreen/",
        "enableContact/",
        "alarmSettings/",
        "relaysModeScreen/",
        "timerSettingsScreen/",
        "bluetoothSettingsScreen/",
        "bluetoothSelectScreen/",
        "bluetoothScreen/"
    )

    /**
     * Returns -1 when the route is null or not an exact entry in the list.
     */
    private fun routeIndex(route: String?): Int = bottomNavigationRoutes.indexOf(route)

    /**
     * "addDevice" must match exactly, while the other device roots match by prefix. A null route
     * yields false.
     */
    private fun isDeviceRootRoute(route: String?): Boolean {
        return route == "addDevice" ||
                route?.startsWith("editDevice/") == true ||
                route?.startsWith("deviceDetails/") == true ||
                route?.startsWith("jackScreen/") == true
    }

    private fun isChildRoute(route: String?): Boolean {
        return childRoutePrefixes.any { prefix -> route?.startsWith(prefix) == true }
    }

    /**
     * True in either direction, whether opening a device root from "deviceList" or returning to
     * it.
     */
    private fun isDeviceRootVerticalTransition(fromRoute: String?, toRoute: String?): Boolean {
        return (fromRoute == "deviceList" && isDeviceRootRoute(toRoute)) ||
                (toRoute == "deviceList" && isDeviceRootRoute(fromRoute))
    }

    /**
     * Only one side has to be a child route, so child-to-child and child-to-anything moves both
     * count. This check runs after the device-root one, which therefore wins when both apply.
     */
    private fun isChildVerticalTransition(fromRoute: String?, toRoute: String?): Boolean {
        return isChildRoute(fromRoute) || isChildRoute(toRoute)
    }

    /**
     * Incoming screen rises (Up) when opened from "deviceList" and drops (Down) when returning to
     * it; the fallback is used only when neither pairing holds.
     */
    private fun AnimatedContentTransitionScope<NavBackStackEntry>.verticalEnterDirection(
        fallback: AnimatedContentTransitionScope.SlideDirection
    ): AnimatedContentTransitionScope.SlideDirection {
        val from = initialState.destination.route
        val to = targetState.destination.route
        return when {
            from == "deviceList" && isDeviceRootRoute(to) -> {
                AnimatedContentTransitionScope.SlideDirection.Up
            }
            to == "deviceList" && isDeviceRootRoute(from) -> {
                AnimatedContentTransitionScope.SlideDirection.Down
            }
            else -> fallback
        }
    }

    /**
     * Mirrors verticalEnterDirection, so the outgoing screen moves the opposite way from the
     * incoming one for each pairing.
     */
    private fun AnimatedContentTransitionScope<NavBackStackEntry>.verticalExitDirection(
        fallback: AnimatedContentTransitionScope.SlideDirection
    ): AnimatedContentTransitionScope.SlideDirection {
        val from = initialState.destination.route
        val to = targetState.destination.route
        return when {
            from == "deviceList" && isDeviceRootRoute(to) -> {
                AnimatedContentTransitionScope.SlideDirection.Down
            }
            to == "deviceList" && isDeviceRootRoute(from) -> {
                AnimatedContentTransitionScope.SlideDirection.Up
            }
            else -> fallback
        }
    }

    /**
     * For example, SettingsScreen (index 1) to MainDetailsScreen (index 0) slides Right, and the
     * reverse slides Left. An unlisted route or the same index returns the fallback.
     */
    private fun AnimatedContentTransitionScope<NavBackStackEntry>.horizontalDirection(
        fallback: AnimatedContentTransitionScope.SlideDirection
    ): AnimatedContentTransitionScope.SlideDirection {
        val fromIndex = routeIndex(initialState.destination.route)
        val toIndex = routeIndex(targetState.destination.route)
        return when {
            fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex -> {
                if (toIndex < fromIndex) {
                    AnimatedContentTransitionScope.SlideDirection.Right
                } else {
                    AnimatedContentTransitionScope.SlideDirection.Left
                }
            }
            else -> fallback
        }
    }

    /**
     * Forward-navigation entry animation; the checks run in order, device root first, then child,
     * then horizontal.
     */
    val enter: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition = { scope ->
        if (
            isDeviceRootVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            scope.slideIntoContainer(
                towards = scope.verticalEnterDirection(AnimatedContentTransitionScope.SlideDirection.Up),
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else if (
            isChildVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            // Entering a child route slides Up, while leaving a child for a non-child route slides
            // Down.
            val towards = if (isChildRoute(scope.targetState.destination.route)) {
                AnimatedContentTransitionScope.SlideDirection.Up
            } else {
                AnimatedContentTransitionScope.SlideDirection.Down
            }
            scope.slideIntoContainer(
                towards = towards,
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else {
            // Left is the fallback for forward moves between routes outside the bottom-navigation
            // list.
            scope.slideIntoContainer(
                towards = scope.horizontalDirection(AnimatedContentTransitionScope.SlideDirection.Left),
                animationSpec = tween(horizontalDurationMillis, easing = animEasing)
            )
        }
    }

    /**
     * Forward-navigation exit animation, using the same three-way precedence as enter.
     */
    val exit: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition = { scope ->
        if (
            isDeviceRootVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            scope.slideOutOfContainer(
                towards = scope.verticalExitDirection(AnimatedContentTransitionScope.SlideDirection.Down),
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else if (
            isChildVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            // When the target is a child, the outgoing screen moves Down while the child enters
            // Up; otherwise it moves Up.
            val towards = if (isChildRoute(scope.targetState.destination.route)) {
                AnimatedContentTransitionScope.SlideDirection.Down
            } else {
                AnimatedContentTransitionScope.SlideDirection.Up
            }
            scope.slideOutOfContainer(
                towards = towards,
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else {
            scope.slideOutOfContainer(
                towards = scope.horizontalDirection(AnimatedContentTransitionScope.SlideDirection.Left),
                animationSpec = tween(horizontalDurationMillis, easing = animEasing)
            )
        }
    }

    /**
     * Back-navigation entry animation. The child case always uses Down here, whichever side is the
     * child.
     */
    val popEnter: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition = { scope ->
        if (
            isDeviceRootVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            scope.slideIntoContainer(
                towards = scope.verticalEnterDirection(AnimatedContentTransitionScope.SlideDirection.Down),
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else if (
            isChildVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            scope.slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Down,
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else {
            // Right is the horizontal fallback on pop, the opposite of the Left used for forward
            // moves.
            scope.slideIntoContainer(
                towards = scope.horizontalDirection(AnimatedContentTransitionScope.SlideDirection.Right),
                animationSpec = tween(horizontalDurationMillis, easing = animEasing)
            )
        }
    }

    /**
     * Back-navigation exit animation. The child case always slides the outgoing screen Up.
     */
    val popExit: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition = { scope ->
        if (
            isDeviceRootVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            scope.slideOutOfContainer(
                towards = scope.verticalExitDirection(AnimatedContentTransitionScope.SlideDirection.Up),
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else if (
            isChildVerticalTransition(
                fromRoute = scope.initialState.destination.route,
                toRoute = scope.targetState.destination.route
            )
        ) {
            scope.slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Up,
                animationSpec = tween(verticalDurationMillis, easing = animEasing)
            )
        } else {
            scope.slideOutOfContainer(
                towards = scope.horizontalDirection(AnimatedContentTransitionScope.SlideDirection.Right),
                animationSpec = tween(horizontalDurationMillis, easing = animEasing)
            )
        }
    }
}

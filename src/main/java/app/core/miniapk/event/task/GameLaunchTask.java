package app.core.miniapk.event.task;

public final class GameLaunchTask {
}

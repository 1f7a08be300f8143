/*
 * Runs a step-by-step install of one target package over local ADB and publishes progress as a
 * StateFlow of UiState for the screen to observe. runStep launches one step on the IO dispatcher:
 * startStep marks it running, then connectAdb or one of the companion's downloadLatest,
 * grantPermissions or installApk does the work and ends with setStepStatus, while a thrown error
 * goes to failStep. The steps share the held adbClient, the release stored in state and the
 * verified apkFile, so Download has to succeed in this view model before Install can run. Grant
 * and Install connect on their own when no client is held.
 */
package app.installer

import android.Manifest
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.adb.AdbClient
import app.installer.InstallUtils.androidVersionName
import app.installer.InstallUtils.formatMegabytes as formatMb
import app.installer.InstallUtils.sha256Hex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Builds a new UiState that takes each named field from the arguments and every other field from
 * the receiver, passing them positionally in the constructor's order.
 */
private fun UiState.copy(
    step: InstallStep = this.step, statuses: Map<*, *> = this.statuses, details: Map<*, *> = this.details,
    running: Boolean = this.running, progress: Float? = this.progress, progressLabel: String? = this.progressLabel,
    error: String? = this.error, perms: List<*> = this.perms, release: Release? = this.release,
    installedVersion: String? = this.installedVersion, notice: String? = this.notice
) = UiState(step, statuses, details, running, progress, progressLabel, error, perms, release, installedVersion, notice)

class InstallerViewModel(app: Application) : AndroidViewModel(app) {

    // The SDK level picks the package and the manifest path, which is relative to DOWNLOAD_BASE: S
    // and later, exactly R, and anything older than R each get their own Target. For example, an R
    // device fetches youth/26-public/latest.json.
    @JvmField val target: Target = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            Target("8295 公签版", "com.paopao.launch", "8295/latest.json")
        Build.VERSION.SDK_INT == Build.VERSION_CODES.R ->
            Target("26 青春公签版", "com.paopao.launch", "youth/26-public/latest.json")
        else ->
            Target("23 青春版", "com.paopao.lpyouthlaunch", "youth/23/latest.json")
    }

    // Android 用户 ID
    val userId: Int = android.os.Process.myUid() / 100000

    // The first state is at Debug, with every step Pending, nothing running and no progress,
    // error, permission groups, release, installed version or notice.
    @JvmField val state = MutableStateFlow<UiState>(
        UiState(
            InstallStep.Debug,
            InstallStep.entries.associateWith { PermStatus.Pending },
            emptyMap<InstallStep, String>(),
            false,
            null,
            null,
            null,
            emptyList<PermGroup>(),
            null,
            null,
            null
        )
    )
    @JvmField val uiState: StateFlow<UiState> = state

    // Holds the coroutine of the latest runStep or start. downloadApk polls it between reads, and
    // cancel() cancels it.
    var job: Job? = null
    // Volatile because connectAdb sets it on the IO dispatcher while cancel() clears it from the
    // caller's thread.
    @JvmField @Volatile var adbClient: AdbClient? = null
    // Set only after the file's SHA-256 matched the release. A successful install deletes the file
    // and clears this field.
    var apkFile: File? = null

    // Changes only the detail text of the step, leaving its status and the progress bar as they
    // are.
    fun setStepMessage(step: InstallStep, message: String) {
        state.update { it.copy(details = it.details + (step to message)) }
    }

    // Also clears progress, so a finished step never leaves a stale bar or byte count behind.
    fun setStepStatus(step: InstallStep, message: String, status: PermStatus) {
        state.update {
            it.copy(
                statuses = it.statuses + (step to status),
                details = it.details + (step to message),
                progress = null,
                progressLabel = null
            )
        }
    }

    // Moves the current step to the failed one, which lets start() resume there. The step's detail
    // text is left unchanged.
    fun failStep(step: InstallStep, message: String) {
        state.update {
            it.copy(
                step = step,
                statuses = it.statuses + (step to PermStatus.Failed),
                running = false,
                progress = null,
                progressLabel = null,
                error = message
            )
        }
    }

    override fun onCleared() {
        adbClient?.close()
    }

    // Returns an unopened connection with a 15 s connect timeout and a 30 s read timeout. The
    // request is sent by the first read of responseCode or inputStream.
    fun openHttp(url: String): HttpURLConnection {
        return (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 30000
            instanceFollowRedirects = true
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("User-Agent", "PaopaoInstaller/1.0.0")
        }
    }

    // The total comes from Content-Length and falls back to expectedSize. When both are 0 or less,
    // the file is still written but no progress is shown. State is only updated when the whole
    // percent changes: a 50 MB file read in 64 KiB chunks takes 800 reads but gives at most 101
    // updates.
    fun downloadApk(url: String, out: File, expectedSize: Long) {
        val connection = openHttp(url)
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("下载失败（HTTP ${connection.responseCode}）")
            }
            val total = connection.contentLengthLong.takeIf { it > 0 } ?: expectedSize
            connection.inputStream.use { input ->
                out.outputStream().use { output ->
                    val buffer = ByteArray(65536)
                    var done = 0L
                    var lastPercent = -1
                    while (true) {
                        // Checked between reads because the blocking stream does not observe
                        // coroutine cancellation. runStep swallows the thrown
                        // CancellationException.
                        if (job?.isCancelled == true) throw CancellationException()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            val percent = (done * 100 / total).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                state.update {
                                    it.copy(
                                        progress = done.toFloat() / total,
                                        progressLabel = "已下载 ${formatMb(done)} / ${formatMb(total)} MB"
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    // Any failure, including the target not being installed, gives null, so callers treat "absent"
    // and "unreadable" alike.
    fun getPackageInfoOrNull(flags: Int): PackageInfo? = try {
        getApplication<Application>().packageManager.getPackageInfo(target.packageName, flags)
    } catch (_: Throwable) {
        null
    }

    // Any client already held is closed first, so only one connection stays open. The key file in
    // filesDir is passed to each new client.
    fun connectAdb() {
        adbClient?.close()
        val client = AdbClient(File(getApplication<Application>().filesDir, "local-adb-key.pk8"), ProgressReporter(this))
        adbClient = client
        try {
            client.connect()
        } catch (e: Throwable) {
            // A client that did not connect is closed and not kept, so a retried step connects again.
            client.close()
            adbClient = null
            // Only a refused connection becomes the hint to turn on wireless ADB on port 5555.
            // Every other error is rethrown unchanged.
            throw if (e is ConnectException) DownloadException("没连上本机调试：车机的无线 ADB 还没打开（端口 5555）。请点「去原生设置开启调试」，打开后回来再点开始。") else e
        }
        // Grants this app WRITE_SECURE_SETTINGS through the shell when it lacks it. runCatching
        // keeps a refused grant from failing the Connect step.
        if (getApplication<Application>().checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            runCatching {
                client.shell(
                    "pm grant --user $userId ${getApplication<Application>().packageName} android.permission.WRITE_SECURE_SETTINGS",
                    120
                )
            }
        }
        setStepStatus(InstallStep.Connect, "127.0.0.1:5555 已授权", PermStatus.Done)
    }

    // Earlier steps keep their status. A retry of an earlier step therefore puts every later step
    // back to Pending, and clears any error and progress.
    fun startStep(step: InstallStep) {
        // Debug 标记完成，这一步标为进行中，后面的步骤重置为未开始
        state.update { s ->
            val statuses = s.statuses.toMutableMap()
            statuses[InstallStep.Debug] = PermStatus.Done
            statuses[step] = PermStatus.Running
            InstallStep.entries.filter { it.ordinal > step.ordinal }.forEach {
                statuses[it] = PermStatus.Pending
            }
            s.copy(step = step, statuses = statuses, progress = null, progressLabel = null, error = null)
        }
    }

    // running is set before the launch, so the screen sees it at once. Steps without a handler,
    // such as Debug, end straight away with running false.
    fun runStep(step: InstallStep) {
        state.update { it.copy(running = true) }
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                startStep(step)
                when (step) {
                    InstallStep.Connect -> connectAdb()
                    InstallStep.Download -> downloadLatest(this@InstallerViewModel)
                    InstallStep.Grant -> grantPermissions(this@InstallerViewModel)
                    InstallStep.Install -> installApk(this@InstallerViewModel)
                    else -> {}
                }
                state.update { it.copy(running = false) }
            } catch (_: CancellationException) {
            } catch (e: Throwable) {
                // Falls back to toString() when the exception has no message, so the error text is
                // never null.
                failStep(step, e.message ?: e.toString())
            }
        }
    }

    // Stores the given name in the notice field of the state.
    fun setVersionName(name: String?) {
        state.update { it.copy(notice = name) }
    }

    /** Runs InstallRunner on the IO dispatcher from the current step, which is the failed one after an error. */
    fun start() {
        state.update { it.copy(running = true) }
        job = viewModelScope.launch(Dispatchers.IO, block = InstallRunner(state.value.step, this, null) as suspend CoroutineScope.() -> Unit)
    }

    // Cancelling the job only takes effect where the running code checks for it, so the client is
    // closed as well to end any ADB call still in progress.
    fun cancel() {
        job?.cancel()
        adbClient?.close()
        adbClient = null
        // The screen is reset once the run has ended, so what it still reports (the closed client's
        // failure, a late progress) doesn't stay, and no new run can start beside it.
        job?.invokeOnCompletion {
            // Only the step that was current goes back to Pending. Other statuses and the detail
            // text stay as they were.
            state.update { it.copy(statuses = it.statuses + (it.step to PermStatus.Pending), running = false, progress = null, progressLabel = null, error = null) }
        }
    }

    // Runs Grant again, which issues every grant command a second time and then reads the results.
    fun recheckPermissions() {
        runStep(InstallStep.Grant)
    }

    companion object {
        @JvmStatic fun startStep(viewModel: InstallerViewModel, step: InstallStep) = viewModel.startStep(step)

        // The release server's base address: the installer.downloadBase system property, read once.
        private val DOWNLOAD_BASE: String = System.getProperty("installer.downloadBase") ?: "https://downloads.example/download"

        /**
         * Only the entries that the target also requests as dangerous permissions are checked for
         * requiredOk. Other dangerous permissions can stay ungranted without failing the step.
         */
        @JvmField val REQUIRED_PERMISSIONS: List<String> = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )

        /**
         * Fetches latest.json and decides whether to skip, reuse a cached file or download. The
         * outcome is recorded as the Download status, which installApk reads.
         */
        @JvmStatic fun downloadLatest(viewModel: InstallerViewModel): Unit = viewModel.run {
            setStepMessage(InstallStep.Download, "正在查询最新版本…")
            val t = target
            val connection = openHttp("$DOWNLOAD_BASE/${t.manifestPath}")
            val release = try {
                // A 404 means there is no build for this Android version, so it gets its own
                // message instead of the generic HTTP error.
                if (connection.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw IOException("官网暂时还没有适合本机（${androidVersionName()}）的版本")
                }
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("查询最新版本失败（HTTP ${connection.responseCode}）")
                }
                val info = JSONObject(BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { it.readText() })
                // sizeBytes is optional and defaults to -1. The hash is lowercased with Locale.US
                // before it is compared with the file's hash.
                Release(
                    info.getString("versionName"),
                    info.getLong("versionCode"),
                    info.getString("apk"),
                    info.optLong("sizeBytes", -1L),
                    info.getString("sha256").lowercase(Locale.US)
                )
            } finally {
                connection.disconnect()
            }
            // The release is stored before the version check, so installApk still sees it when
            // this step is skipped.
            state.update { it.copy(release = release) }

            // 已经是最新版就不下载
            val installed = getPackageInfoOrNull(0)?.longVersionCode
            // An installed versionCode at or above the release's causes a skip. For example,
            // installed 120 against release 118 gives Skipped, which then makes installApk skip
            // too.
            if (installed != null && installed >= release.versionCode) {
                setStepStatus(
                    InstallStep.Download,
                    "已是最新版 ${release.versionName}，无需下载",
                    PermStatus.Skipped
                )
                return@run
            }

            // A cached file is reused only if its length equals sizeBytes and its hash matches.
            // When sizeBytes is -1 this never holds, because length() is 0 or more, so the file is
            // always downloaded.
            val out = File(getApplication<Application>().filesDir, "paopao-${release.versionCode}.apk")
            if (out.length() == release.sizeBytes && sha256Hex(out) == release.sha256) {
                apkFile = out
                setStepStatus(
                    InstallStep.Download,
                    "${t.displayName} ${release.versionName} · 已校验",
                    PermStatus.Done
                )
                return@run
            }
            // 清掉旧的 apk
            getApplication<Application>().filesDir.listFiles(ApkFileFilter())
                ?.forEach { it.delete() }
            setStepMessage(InstallStep.Download, "正在下载 ${t.displayName} ${release.versionName}…")
            // Shows an empty bar before the first byte arrives.
            state.update { it.copy(progress = 0f, progressLabel = "正在连接下载服务器…") }
            try {
                // Only an IOException triggers the single retry with ?r2=1. A
                // CancellationException is not an IOException and passes through. The retry
                // overwrites out from the start, and a second failure fails the step.
                downloadApk("$DOWNLOAD_BASE/${release.apkPath}", out, release.sizeBytes)
            } catch (primary: IOException) {
                setStepMessage(InstallStep.Download, "主线路失败，换备用线路重试…")
                downloadApk("$DOWNLOAD_BASE/${release.apkPath}?r2=1", out, release.sizeBytes)
            }
            setStepMessage(InstallStep.Download, "正在校验安装包…")
            // A file that fails the check is deleted so no later run can reuse it. The size is not
            // checked here.
            if (sha256Hex(out) != release.sha256) {
                out.delete()
                throw IOException("下载的安装包校验不通过，可能网络不稳定，请重试")
            }
            apkFile = out
            setStepStatus(
                InstallStep.Download,
                "${t.displayName} ${release.versionName} · 已校验",
                PermStatus.Done
            )
        }

        /**
         * Grants the target the dangerous permissions it requests, plus the listed app ops, and
         * then reads back what actually took effect to build the permission groups.
         */
        @JvmStatic fun grantPermissions(viewModel: InstallerViewModel): Unit = viewModel.run {
            val pkg = target.packageName
            val packageManager = getApplication<Application>().packageManager
            val info = getPackageInfoOrNull(PackageManager.GET_PERMISSIONS)
                ?: throw IOException("车机上找不到跑跑桌面，请重新安装")
            val requested = info.requestedPermissions.orEmpty().toList()
            // 只授予 dangerous 级别的权限
            val dangerous = requested.filter { p ->
                runCatching {
                    // A permission that cannot be looked up counts as not dangerous and is never
                    // granted.
                    packageManager.getPermissionInfo(p, 0).protection == PermissionInfo.PROTECTION_DANGEROUS
                }.getOrDefault(false)
            }
            setStepMessage(InstallStep.Grant, "正在授予 ${dangerous.size} 项应用权限和特殊权限…")
            val ops = buildList {
                // MANAGE_EXTERNAL_STORAGE is added only on R and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) add("MANAGE_EXTERNAL_STORAGE")
                add("REQUEST_INSTALL_PACKAGES")
                add("SYSTEM_ALERT_WINDOW")
                add("WRITE_SETTINGS")
            }
            // Grant commands discard their output. Only the echo lines print anything, each as
            // __OP_<op>__= followed by that op's appops output with newlines turned into spaces,
            // so each result sits on one line for isOpAllowed.
            val commands = buildList {
                dangerous.forEach { add("pm grant --user $userId $pkg $it >/dev/null 2>&1") }
                ops.forEach { op -> add("appops set --user $userId $pkg $op allow >/dev/null 2>&1") }
                add("pm grant --user $userId $pkg android.permission.WRITE_SECURE_SETTINGS >/dev/null 2>&1")
                add("dumpsys deviceidle whitelist +$pkg >/dev/null 2>&1")
                ops.forEach { op -> add("echo __OP_${op}__=\$(appops get --user $userId $pkg $op 2>&1 | tr '\\n' ' ')") }
            }
            val client = adbClient ?: run {
                connectAdb()
                adbClient!!
            }
            val output = StringBuilder()
            val chunk = StringBuilder()
            for (command in commands) {
                // Commands are joined with ';' into batches of about 3000 characters. A batch is
                // sent once the next command would go past the limit, so a 2950-character batch
                // facing an 80-character command is sent first. A single longer command is still
                // sent on its own.
                if (chunk.isNotEmpty() && chunk.length + command.length > 3000) {
                    output.append(client.shell(chunk.toString(), 120))
                    chunk.setLength(0)
                }
                chunk.append(command).append(';')
            }
            if (chunk.isNotEmpty()) output.append(client.shell(chunk.toString(), 120))
            val permissionOutput = output.toString()
            fun isOpAllowed(op: String): Boolean {
                // An op counts as allowed when its marker text contains "allow" and not "No
                // operations". A missing marker gives an empty string, which counts as not
                // allowed.
                val match = Regex("__OP_${op}__=([^\\n]*)").find(permissionOutput)?.groupValues?.get(1).orEmpty()
                return match.contains("allow") && !match.contains("No operations")
            }

            // Counts come from this app's PackageManager after the shell ran, so they reflect what
            // took effect. If none of REQUIRED_PERMISSIONS are dangerous requests, requiredOk is
            // true.
            val grantedCount = dangerous.count {
                packageManager.checkPermission(it, pkg) == PackageManager.PERMISSION_GRANTED
            }
            val requiredOk = REQUIRED_PERMISSIONS.intersect(dangerous.toSet()).all {
                packageManager.checkPermission(it, pkg) == PackageManager.PERMISSION_GRANTED
            }
            // Below R there is no all-files-access op, so storage counts as granted.
            val storageOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) isOpAllowed("MANAGE_EXTERNAL_STORAGE") else true
            val installOk = isOpAllowed("REQUEST_INSTALL_PACKAGES")
            val overlayOk = isOpAllowed("SYSTEM_ALERT_WINDOW")
            val batteryOk = getApplication<Application>().getSystemService(PowerManager::class.java)!!.isIgnoringBatteryOptimizations(pkg)
            // The two settings permissions lead to Skipped rather than Failed when they are not
            // both held, so they never fail the step.
            val extras = listOf(
                isOpAllowed("WRITE_SETTINGS"),
                packageManager.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, pkg) == PackageManager.PERMISSION_GRANTED
            )
            val extraCount = extras.count { it }
            val allDone: (Boolean) -> PermStatus = { if (it) PermStatus.Done else PermStatus.Failed }
            val groups = listOf(
                PermGroup("应用权限", if (requiredOk) "定位、麦克风、存储等 $grantedCount/${dangerous.size} 项" else "部分未授予（$grantedCount/${dangerous.size}）", allDone(requiredOk)),
                PermGroup("所有文件访问", if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) "本系统无需单独授予" else "读取 U 盘和本机文件", allDone(storageOk)),
                PermGroup("安装未知应用", "在跑跑里装地图、音乐等应用", allDone(installOk)),
                PermGroup("忽略电池优化", "不被系统杀后台", allDone(batteryOk)),
                PermGroup("悬浮窗", "开机自启与返回球", allDone(overlayOk)),
                PermGroup(
                    "进入系统设置",
                    if (extraCount == 2) "写入安全设置、修改系统设置 2 项" else "当前版本跑跑暂不支持，已跳过（$extraCount/2）",
                    if (extraCount == 2) PermStatus.Done else PermStatus.Skipped
                )
            )
            val versionName = info.versionName
            // Permission groups and the installed version are published before the failure check,
            // so the screen shows each group's result even when the step fails.
            state.update { it.copy(perms = groups, installedVersion = versionName) }

            val missing = groups.filter { it.status == PermStatus.Failed }.map { it.title }
            if (missing.isNotEmpty()) {
                throw IOException("这些权限没授上：${missing.joinToString("、")}。可以点「重试这一步」再试一次")
            }
            setStepStatus(InstallStep.Grant, "全部权限已授予", PermStatus.Done)
        }

        /**
         * Pushes the verified APK to a temporary path, installs it for this user, then checks that
         * it is present and has the expected versionCode.
         */
        @JvmStatic fun installApk(viewModel: InstallerViewModel): Unit = viewModel.run {
            val release = state.value.release
            val file = apkFile
            // A skipped Download or a missing release leads to Skipped here instead of an install.
            if (state.value.statuses[InstallStep.Download] == PermStatus.Skipped || release == null) {
                // 下载被跳过或没有版本信息时不安装
                setStepStatus(InstallStep.Install, "已安装 ${release?.versionName.orEmpty()}，跳过", PermStatus.Skipped)
                return@run
            }
            // apkFile is only set by a successful Download in this view model.
            if (file == null || !file.exists()) {
                throw IOException("安装包不见了，请重试下载")
            }
            setStepMessage(InstallStep.Install, "正在传输到安装目录…")
            val client = adbClient ?: run {
                connectAdb()
                adbClient!!
            }
            val pkg = target.packageName
            val versionCode = release.versionCode
            val user = userId
            val reporter = ProgressReporter(viewModel)

            // The package name must be dotted word segments, such as "a.b_c", and the user must
            // not be negative, before either is put into a shell command.
            if (!pkg.matches(Regex("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) || user < 0) {
                throw IOException("APK 包名或用户无效")
            }
            // A random name keeps separate runs from using the same temporary file.
            val remote = "/data/local/tmp/paopao-installer-${UUID.randomUUID()}.apk"
            try {
                client.reporter.reportStatus("正在传输 APK 到安装目录…")
                val localSha = client.pushFile(file, remote, reporter)
                client.reporter.reportStatus("传输完成，正在校验 APK…")
                val remoteSha = client.shell("toybox sha256sum $remote", 120).trim()
                // sha256sum prints the hash, whitespace and then the path, so a matching line
                // starts with the local hash followed by a space.
                if (!remoteSha.startsWith("$localSha ")) throw IOException("传输后的 SHA-256 校验失败")
                client.reporter.reportStatus("正在安装到用户 ${user}，请稍候…")
                // The exit code is echoed as a marker. Success needs both a trailing marker of 0
                // and a line that reads exactly "Success".
                val output = client.shell("pm install -r --user $user --install-reason 64 $remote; code=\$?; echo __LOCAL_INSTALL_RESULT__=\$code", 120)
                if (!output.matches(Regex("(?s).*__LOCAL_INSTALL_RESULT__=0\\s*$")) || !output.matches(Regex("(?s).*(^|\\n)Success\\r?\\n.*"))) {
                    throw IOException("安装失败：${output.trim()}")
                }
                client.reporter.reportStatus("安装完成，正在核对包名和版本…")
                val path = client.shell("pm path --user $user $pkg", 120).trim()
                if (!path.startsWith("package:")) throw IOException("安装命令成功，但当前用户下找不到该应用")
                val dump = client.shell("dumpsys package $pkg | grep -m 1 'versionCode='", 120)
                // The pattern needs whitespace or the end of input after the number, so an
                // expected versionCode of 12 does not match versionCode=123.
                val versionPattern = Pattern.compile("versionCode=${versionCode}(?:\\s|$)")
                if (!versionPattern.matcher(dump).find()) throw IOException("安装后版本与所选 APK 不一致：${dump.trim()}")
            } finally {
                // The temporary file is removed unless the client was cancelled. An IOException
                // from removing it is ignored, so it never replaces the install's own error.
                if (!client.cancelled) {
                    try {
                        client.shell("rm -f $remote", 5)
                    } catch (_: IOException) {
                    }
                }
            }
            // 装成功了，安装包没用了就删
            file.delete()
            // Cleared so that another Install run fails until Download supplies a new file.
            apkFile = null
            setStepStatus(
                InstallStep.Install,
                "${target.displayName} ${release.versionName} 已装好",
                PermStatus.Done
            )
        }
    }
}

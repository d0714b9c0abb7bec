/*
 * Runs one native engine job on a background thread and records the outcome in a ScanReport whose
 * level, set at construction, selects the job. run calls executeTask and then, in a finally block,
 * notifies every registered ThreadCallback, so listeners are told even when the job throws; they
 * read the outcome through getState. Level 10 updates the engine, levels 9 and 11 run rooting
 * checks, and levels 1, 13 and 14 scan individual packages with BEngineJNI.ScanPackage. Other
 * accepted levels register folders or installed packages, then poll the engine and dispatch
 * level-12 progress reports through the helper. The payload's type depends on the level, and
 * BEngineHelper's static stop flag is reset before scan jobs and checked while they run.
 */
package net.melvivio.d3o.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.engine.bengine.BEngineJNI;

/**
 * 스레드 방식으로 엔진 검사를 수행하는 클래스
 */
public class ScanThread2 extends Thread {
  /**
   * Shared helper used for the engine update, result parsing, progress dispatch, installer
   * filtering, receiver permissions and the cached rooting values read at level 11.
   */
  public final BEngineHelper engineHelper;

  /**
   * Holds the job level and every result; the worker thread rewrites the level during a run (4 and
   * 5 become -2, 2 becomes -1), so readers see the rewritten value afterwards.
   */
  private ScanReport state;                  // SCAN_LEVEL
  /**
   * Stays 0 within this class, so listInstalledPackages always leaves out packages flagged
   * FLAG_SYSTEM.
   */
  private int includeSystemApps = 0;                        // include System Apps
  /**
   * Copy-on-write set: add and remove can run on other threads while notifyListeners iterates
   * without a ConcurrentModificationException, and a listener added twice is stored once.
   */
  private final Set<ThreadCallback<ScanThread2>> listeners
          = new CopyOnWriteArraySet<>();

  /**
   * Source of the PackageManager; several branches check for null and end early or skip entries.
   */
  private Context context;
  /**
   * The type depends on the level: String path for 4 and 14, ArrayList of folder strings for 5,
   * List of RunningAppProcessInfo for 1, String[] {packageName, path} for 13, LogWriter for 11.
   */
  private Object payload;    // 작업 종류에 따라 타입이 다른 인자

  @Override
  public void run() {
    try {
      // Any exception, including a ClassCastException from a payload of the wrong type, is only
      // logged, and the results stay where the job left them.
      executeTask();
    } catch (Exception e) {
      DXLog.LOGE(Util.decode(""), e.getMessage());

    } finally {
      // Done in finally so listeners always hear of completion, including after an early return or
      // an exception.
      notifyListeners();
    }
  }

  // 스레드 동작
  private void executeTask() {
    // Ends the job without touching the report when the engine is not ready; listeners are still
    // notified by run.
    if (!BEngineHelper.isEngineReady() || (context == null && state.getLevel() == -1)) {
      DXLog.LOGW(StringDecoder.decode(""), Util.decode(""));
      return;
    }
    // Clears results from any earlier use so a level that stops early does not expose stale data.
    state.setScanResults(null);

    // Only these levels do work; any other level leaves the scan results null.
    if (state.getLevel() == 7
            || state.getLevel() == 0
            || state.getLevel() == 1
            || state.getLevel() == 2
            || state.getLevel() == 10
            || state.getLevel() == 4
            || state.getLevel() == 5
            || state.getLevel() == 8
            || state.getLevel() == 9
            || state.getLevel() == 11
            || state.getLevel() == 13
            || state.getLevel() == 14) {

      if (state.getLevel() == 10) {
        // engine update
        this.state.setUpdateResult(BEngineHelper.performUpdateFor(engineHelper, context));
        return;

      } else if (state.getLevel() == 9) {
        // 루팅 검사
        String rootingCheck = BEngineJNI.RootingCheck(context, 0);
        // A fresh list is set before parsing, so an empty engine reply leaves an empty list rather
        // than null.
        state.setRootingResults(new ArrayList<>());

        if (rootingCheck != null && rootingCheck.length() > 0) {
          // A reply starting with the decoded error marker yields one error result: two characters
          // are stripped, and the first field chooses verify-file or unknown error.
          if (rootingCheck.startsWith(StringDecoder.decode(""))) {
            DXLog.LOGE(Util.decode(""), StringDecoder.decode("") + rootingCheck);
            String rootingLine = rootingCheck.substring(2);
            String[] results = rootingLine.split(Util.decode(""));
            RootingResult rootingResult = new RootingResult();
            rootingResult.setType(StringDecoder.decode("").equals(results[0])
                    ? RootingResult.TYPE_ERROR_VERIFY_FILE
                    : RootingResult.TYPE_ERROR_UNKNOWN);
            state.getRootingResults().add(rootingResult);
            return;
          }

          // Otherwise the reply is split into lines, and only lines with the decoded prefix become
          // results.
          String[] resultLines = rootingCheck.split(Util.decode(""));
          for (String line : resultLines) {
            if (!line.startsWith(StringDecoder.decode(""))) {
              continue;
            }
            String[] errorDetails = line.split(Util.decode(""));
            // Needs type, path, description and detail; a shorter line ends parsing, so later
            // lines are dropped.
            if (errorDetails.length < 4) {
              break;
            }
            RootingResult result = new RootingResult();
            int checkType;
            try {
              checkType = Integer.parseInt(errorDetails[0]);
            } catch (Exception e) {
              /// 숫자가 아니면 0으로 처리
              checkType = 0;
            }
            result.setType(checkType);
            result.setPath(errorDetails[1]);
            result.setDescription(errorDetails[2]);
            result.setDetailDescription(errorDetails[3]);
            state.getRootingResults().add(result);
          }

        }
      } else if (state.getLevel() == 11) {
        // The payload must be a LogWriter; the helper's cached values are consulted right after
        // RootingCheckEx and, when present, replace the string-based check below.
        BEngineJNI.setListener((LogWriter) payload);
        BEngineJNI.RootingCheckEx(0);

        state.setRootingResults(new ArrayList<>());

        if (!engineHelper.getCachedValues().isEmpty()) {
          for (Long code : (Set<Long>) engineHelper.getCachedValues().keySet()) {
            // A negative code discards any results gathered so far and leaves a single error
            // result: -20 means verify-file, every other negative code means unknown.
            if (code < 0L) {
              // 음수 코드는 단독 결과로 처리
              RootingResult rootingResult = new RootingResult();
              if (code.longValue() == -20L) {
                rootingResult.setType(RootingResult.TYPE_ERROR_VERIFY_FILE);
              } else {
                rootingResult.setType(RootingResult.TYPE_ERROR_UNKNOWN);
              }
              state.getRootingResults().clear();
              state.getRootingResults().add(rootingResult);
              return;
            }

            String serverMessage = (String) engineHelper.getCachedValues().get(code);
            // The cached message holds a description and a path; with fewer than two parts the
            // loop stops, keeping earlier results.
            String[] messages = serverMessage.split(StringDecoder.decode(""));
            if (messages.length < 2) {
              break;
            }
            RootingResult result = new RootingResult();
            // Maps the code into 1024..2047: for code 5 the type is 5 | 1024 = 1029; for code 2050
            // it is (2050 % 1024) | 1024 = 1026.
            result.setType((int) (Math.abs(code.longValue()) % 1024L) | 0x400);
            result.setPath(messages[1]);
            result.setDescription(messages[0]);
            state.getRootingResults().add(result);
          }
          return;
        }

        // Fallback used only when no cached values exist; unlike level 9 it reduces all lines to
        // one result.
        String rootingCheck = BEngineJNI.RootingCheck(context, 0);
        if (rootingCheck != null && rootingCheck.length() > 0) {
          if (rootingCheck.startsWith(Util.decode(""))) {
            DXLog.LOGE(StringDecoder.decode(""), Util.decode("") + rootingCheck);

            String rootingErrorLine = rootingCheck.substring(2);
            String[] results = rootingErrorLine.split(StringDecoder.decode(""));
            RootingResult rootingResult = new RootingResult();
            rootingResult.setType(Util.decode("").equals(results[0])
                    ? RootingResult.TYPE_ERROR_VERIFY_FILE
                    : RootingResult.TYPE_ERROR_UNKNOWN);
            state.getRootingResults().add(rootingResult);
            return;
          }

          String[] resultLines = rootingCheck.split(StringDecoder.decode(""));
          // One aggregate result is built and added once, even when no line matches, in which case
          // it keeps default fields.
          RootingResult rootingResult = new RootingResult();
          // keep only the result with the lowest type value
          int lowestType = 0x3800;
          for (String line : resultLines) {
            if (!line.startsWith(Util.decode(""))) {
              continue;
            }
            // the result looks like: {checkType};{path};{checker};{details...};
            String[] errorDetails = line.split(StringDecoder.decode(""));
            if (errorDetails.length < 4) {
              break;
            }
            int checkType = 0;
            try {
              checkType = Integer.parseInt(errorDetails[0]);
            } catch (Exception ignored) {
            }
            // A negative type is written without lowering lowestType, so any later matching line
            // overwrites it.
            if (checkType < 0) {
              rootingResult.setType(checkType);
              continue;
            }
            // Maps the checker field to kinds 0 to 3 by comparing it with decoded names; an
            // unmatched checker becomes -1 and the line is ignored.
            String checker = errorDetails[2];
            int checkerKind;
            if (checker.equals(Util.decode(""))) {
              checkerKind = 2;
            } else if (checker.equals(StringDecoder.decode(""))) {
              checkerKind = 3;
            } else if (checker.equals(StringDecoder.decode(""))) {
              checkerKind = 1;
            } else if (checker.equals(Util.decode(""))) {
              checkerKind = 0;
            } else {
              checkerKind = -1;
            }
            switch (checkerKind) {
              case 0:
                // For kind 0, a path with the decoded suffix ranks 8192, the strongest type here;
                // any other path ranks 12288.
                if (errorDetails[1].endsWith(Util.decode(""))) {
                  if (lowestType > 8192) {
                    rootingResult.setType(8192);
                    rootingResult.setPath(errorDetails[1]);
                    rootingResult.setDescription(errorDetails[2]);
                    rootingResult.setDetailDescription(errorDetails[3]);
                    lowestType = 8192;
                  }
                } else if (lowestType > 12288) {
                  rootingResult.setType(12288);
                  rootingResult.setPath(errorDetails[1]);
                  rootingResult.setDescription(errorDetails[2]);
                  rootingResult.setDetailDescription(errorDetails[3]);
                  lowestType = 12288;
                }
                break;
              case 1:
                if (lowestType > 10240) {
                  lowestType = 10240;
                  rootingResult.setType(10240);
                  rootingResult.setPath(errorDetails[1]);
                  rootingResult.setDescription(errorDetails[2]);
                  rootingResult.setDetailDescription(errorDetails[3]);
                }
                break;
              case 2:
              case 3:
                if (lowestType > 12288) {
                  rootingResult.setType(12288);
                  rootingResult.setPath(errorDetails[1]);
                  rootingResult.setDescription(errorDetails[2]);
                  rootingResult.setDetailDescription(errorDetails[3]);
                  lowestType = 12288;
                }
                break;
              default:
                break;
            } // switch
          } // for loop
          state.getRootingResults().add(rootingResult);
          return;
        }
      } else { // 엔진 업데이트, 루팅 검사가 아닌 경우
        // 검사 중지 변수 초기화
        BEngineHelper.bRunningAsynctask = false;
        BEngineHelper.setStopFlag(0);

        // 파일 검사 - 디렉토리 리스트 저장
        if (state.getLevel() == 4) {
          // The folder is handed to the engine and the level becomes -2, so the object-count
          // branch below runs with level -2.
          BEngineJNI.SetFolderList((String) payload);
          state.setLevel(-2);
          state.setFolderPath((String) payload);
        }

        // 폴더 검색 - 디렉토리 리스트 저장
        if (state.getLevel() == 5
                && payload instanceof ArrayList) {

          //noinspection unchecked
          ArrayList<String> folders = (ArrayList<String>) payload;
          // Each folder is followed by a newline: ["/a", "/b"] becomes "/a\n/b\n". A non-ArrayList
          // payload skips this and the level stays 5.
          StringBuilder folderLists = new StringBuilder();
          for (String folder : folders) {
            folderLists.append(folder).append('\n');
          }

          DXLog.LOGD(StringDecoder.decode(""), Util.decode("") + folderLists);
          BEngineJNI.SetFolderList(folderLists.toString());
          state.setLevel(-2);
          state.setFolderPaths(folders);
        } // folder_scan end

        // 실행 중인 프로세스 패키지 검사
        if (state.getLevel() == 1) {
          @SuppressWarnings("unchecked")
          List<ActivityManager.RunningAppProcessInfo> appProcesses = (List<ActivityManager.RunningAppProcessInfo>) payload;
          state.setScanResults(new ArrayList<>());

          DXLog.LOGD(StringDecoder.decode(""), Util.decode("") + appProcesses.size());
          // The total is the number of processes, but the scanned count sent below grows only when
          // a process yields a parsed result.
          state.setTotalCount(appProcesses.size());
          int i = 0;
          for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A stop request ends the job at once and keeps the results gathered so far.
            if (BEngineHelper.getStopFlag() == 1) return;

            ScanResult result = new ScanResult();
            result.setPackageName(appProcess.processName);
            result.setType(ScanResult.TYPE_APP);
            Context context = this.context;
            // Without a context every process is skipped, and the result list stays empty.
            if (context == null) {
              continue;
            }
            PackageManager pm = context.getPackageManager();
            final PackageInfo info;
            try {
              info = pm.getPackageInfo(appProcess.processName, 0);
            } catch (PackageManager.NameNotFoundException e) {
              /// 패키지 정보를 읽을 수 없는 경우
              DXLog.LOGD(StringDecoder.decode(""), Util.decode(""));
              continue;
            }
            final String sourceDir = info.applicationInfo.sourceDir;
            // Processes whose APK path has the decoded prefix are not scanned.
            if (sourceDir != null && sourceDir.startsWith(StringDecoder.decode(""))) {
              continue;
            }
            result.setTargetPath(sourceDir);
            String scanResult = BEngineJNI.ScanPackage(sourceDir, engineHelper.getDefaultActionType());
            DXLog.LOGD(Util.decode(""),
                    appProcess.processName + StringDecoder.decode("") + sourceDir + Util.decode("") + scanResult);

            ScanResult parsedResult = null;
            if (scanResult != null && !scanResult.trim().equals("")) {
              // Only non-blank engine output is parsed; the helper gets the partly filled result
              // to complete.
              parsedResult = engineHelper.parseScanResultFor(scanResult, result);
            }
            if (parsedResult != null) {
              state.getScanResults().add(parsedResult);
              // Progress goes out as a separate level-12 report through the helper, leaving this
              // thread's report untouched.
              ScanReport report = new ScanReport(engineHelper);
              report.setLevel(12);
              report.setTotalCount(state.getTotalCount());
              report.setScannedCount(++i);
              report.setMessage(parsedResult.getTargetPath());
              engineHelper.dispatchNewTaskFor(report);
            }
          }
          return;
        }

        if (state.getLevel() == 13) {
          // 패키지 이름과 경로가 주어진 패키지 검사
          state.setScanResults(new ArrayList<>());
          // The payload must be a String[] holding the package name at index 0 and the path at
          // index 1.
          final String packageName = ((String[]) payload)[0];
          final String targetPath = ((String[]) payload)[1];

          ScanResult result = new ScanResult();
          result.setPackageName(packageName);
          result.setType(ScanResult.TYPE_APP);
          result.setTargetPath(targetPath);
          String scanResult = BEngineJNI.ScanPackage(targetPath, engineHelper.getDefaultActionType());
          DXLog.LOGD(StringDecoder.decode(""),
                  packageName + Util.decode("") + targetPath + StringDecoder.decode("") + scanResult);

          ScanResult parsedResult = null;
          if (scanResult != null && !scanResult.trim().equals("")) {
            parsedResult = engineHelper.parseScanResultFor(scanResult, result);
          }
          // On a match the package name becomes the message; with no match the result list stays
          // empty.
          if (parsedResult != null) {
            state.setLevel(13);
            state.setMessage(packageName);
            state.getScanResults().add(parsedResult);
            return;
          }
        } else if (state.getLevel() != 14) {
          // Level 2 becomes -1 and skips the package list. A level still at 5 also skips it, and
          // any other level builds the list first, ending the job when that returns nonzero.
          if (state.getLevel() == 2) {
            state.setLevel(-1);
          } else if (state.getLevel() != 5 && listInstalledPackages(0) != 0) {
            state.setMessage(null);
            state.getScanResults().clear();
            return;
          }

          StringDecoder.decode("");
          final String objectCount;
          // Level 7 counts with engine argument 4; other levels pass their own value, including -1
          // and -2.
          if (state.getLevel() == 7) {
            objectCount = BEngineJNI.CountObjects(4);
          } else {
            objectCount = BEngineJNI.CountObjects(state.getLevel());
          }
          float objects;
          try {
            objects = Integer.parseInt(objectCount);
          } catch (Exception e) {
            DXLog.LOGE(Util.decode(""), StringDecoder.decode("") + e.getMessage());
            // A non-numeric count becomes 1 so the total stays positive for progress reports.
            objects = 1.0F;
          }

          state.setTotalCount((int) objects);

          // Starts the native scan; the loop below polls its status until it stops beginning with
          // ','.
          BEngineJNI.ScanObjectsThread(state.getLevel(), 2);
          String result = Util.decode("");
          int i = 0;
          // 엔진 상태를 주기적으로 읽어 진행 상황을 전달
          while (result.length() > 0 && result.charAt(0) == ',') {
            BEngineHelper.bRunningAsynctask = true;
            try {
              // While a stop is pending in the first polls, status is fetched with the stop flag
              // and a fixed 300 ms pause. Otherwise the pause is 400 ms when the status is
              // unchanged and 100 ms when it changed, so polling slows while the engine is idle.
              if (BEngineHelper.getStopFlag() == 1
                      && i <= 3) {
                result = BEngineJNI.GetEngineStatus(BEngineHelper.getStopFlag());
                Thread.sleep(300);
              } else {
                String result_tmp = BEngineJNI.GetEngineStatus(BEngineHelper.getStopFlag());
                String previous = result;
                result = result_tmp;
                if (previous.equals(result_tmp)) { // 결과가 일치
                  Thread.sleep(400); // 길게 sleep
                } else {
                  Thread.sleep(100); // 짧게 sleep
                }
              }
            } catch (InterruptedException e) {
              DXLog.LOGE(StringDecoder.decode(""), Util.decode("") + e.getMessage());
              // Restores the interrupt flag; polling goes on, and the next sleep then throws at
              // once.
              Thread.currentThread().interrupt();
            }
            // A status without the error marker counts as progress. The first three polls (i < 3)
            // are discarded and the status reset, and later ones are split into at most three
            // tokens: index 1 is the scanned count, index 2 the message.
            if (!result.startsWith(StringDecoder.decode(""))) {
              if (i >= 3
                      && BEngineHelper.getStopFlag() != 1) {
                DXLog.LOGI(StringDecoder.decode(""), Util.decode("") + result);
              } else if (i < 3) {
                ++i;
                result = Util.decode("");
                continue;
              }

              String[] tmpTokens = result.split(StringDecoder.decode(""), 3);
              try {
                // Progress is sent only while no stop is requested; a malformed status is printed
                // and skipped.
                if (BEngineHelper.getStopFlag() == 0) {
                  ScanReport report = new ScanReport(engineHelper);
                  report.setLevel(12);
                  report.setTotalCount(state.getTotalCount());
                  report.setScannedCount(Integer.parseInt(tmpTokens[1]));
                  report.setMessage(tmpTokens[2]);
                  engineHelper.dispatchNewTaskFor(report);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              ++i;
              continue;
            }
            DXLog.LOGE(Util.decode(""), StringDecoder.decode("") + result);
            // An error status is stripped of two characters, and its first field chooses which
            // decoded string the final parse receives.
            String resultTmp = result.substring(2);
            String[] cleanUpResult = resultTmp.split(Util.decode(""));
            if (StringDecoder.decode("").equals(cleanUpResult[0])) {
              result = Util.decode("");
            } else {
              result = StringDecoder.decode("");
            }
            break;
          }
          // A final report with the scanned count equal to the total closes progress; the last
          // status is parsed into results, or a stopped scan gets an empty list.
          if (BEngineHelper.getStopFlag() == 0) {
            ScanReport report = new ScanReport(engineHelper);
            report.setLevel(12);
            report.setTotalCount(state.getTotalCount());
            report.setScannedCount(state.getTotalCount());
            report.setMessage("");
            engineHelper.dispatchNewTaskFor(report);

            state.setScanResults(parseScanResults(result));
          } else {
            /// 중지
            state.setScanResults(new ArrayList<>());
          }

          BEngineHelper.bRunningAsynctask = false;
          return;

        } else {
          // 선택 파일 검사
          state.setScanResults(new ArrayList<>());

          // The payload must be a String path; File.length is 0 for a missing file, so a missing
          // path also ends here.
          final String targetPath = (String) payload;
          File path = new File(targetPath);
          if (path.length() < 1000L) { // 너무 작은 파일은 검사하지 않음
            state.setMessage(null);
            state.getScanResults().clear();
            return;
          }

          Context context = this.context;
          if (context == null) {
            state.setMessage(null);
            state.getScanResults().clear();
            return;
          }

          final PackageInfo info;
          try {
            // A null result from getPackageArchiveInfo leaves the package name unset, but the file
            // is still scanned.
            info = context.getPackageManager()
                    .getPackageArchiveInfo(targetPath, PackageManager.GET_ACTIVITIES);
          } catch (Exception e) {
            /// 패키지 정보를 읽을 수 없는 경우
            state.setMessage(null);
            state.getScanResults().clear();
            return;
          }
          ScanResult result = new ScanResult();
          if (info != null) {
            result.setPackageName(info.applicationInfo.packageName);
          }
          result.setTargetPath(targetPath);
          String scanResult = BEngineJNI.ScanPackage(targetPath, engineHelper.getDefaultActionType());
          DXLog.LOGD(Util.decode(""),
                  result.getPackageName() + StringDecoder.decode("") + targetPath + Util.decode("") + scanResult);

          ScanResult parsedResult = null;
          if (scanResult != null && !scanResult.trim().equals("")) {
            parsedResult = engineHelper.parseScanResultFor(scanResult, result);
          }
          if (parsedResult != null) {
            state.setMessage(targetPath);
            state.getScanResults().add(parsedResult);
          }
        }
      }
    }

  }

  /**
   * Turns the engine's final status into a list of non-safe results; safe entries are counted out
   * and dropped.
   */
  private ArrayList<ScanResult> parseScanResults(String scanResult) {
    ArrayList<ScanResult> resultList = new ArrayList<>();

    // An error status yields one error result; the code after the first four characters decides
    // verify-file or unknown.
    if (scanResult.startsWith(StringDecoder.decode(""))) {
      // 에러 발생
      DXLog.LOGE(Util.decode(""), StringDecoder.decode("") + scanResult);
      String errorCode = scanResult.substring(4);
      int errorType;
      ScanResult result = new ScanResult();
      if (Util.decode("").equals(errorCode)) {
        errorType = ScanResult.TYPE_ERROR_VERIFY_FILE;
      } else {
        errorType = ScanResult.TYPE_ERROR_UNKNOWN; // 그 외의 경우
      }
      result.setType(errorType);
      resultList.add(result);
      return resultList;
    }

    String[] scanArray = scanResult.split(StringDecoder.decode(""));
    String size = Integer.toString(scanArray.length - 1);
    int nObjects = 0;

    // 마지막 항목은 검사하지 않음
    for (int index = 0; index < scanArray.length - 1; index++) {

      String[] message = scanArray[index].split(Util.decode(""));

      // messages[0] 사용하지 않음
      if (message.length < 4) {
        continue;
      }

      ScanResult result = new ScanResult();

      final String packageName = getPackageNameFromApk(message[1]);
      result.setPackageName(packageName);
      result.setTargetPath(message[1]);
      // A path with either decoded prefix is typed as an app, anything else as a file.
      if (message[1].startsWith(StringDecoder.decode("")) || message[1].startsWith(Util.decode(""))) {
        result.setType(ScanResult.TYPE_APP);
      } else {
        result.setType(ScanResult.TYPE_FILE);
      }

      // Verdict 1 to 9 means virus, 0 means safe, and anything else (10 or more, or negative)
      // means PUA; so "3" gives virus and "12" gives PUA. A non-numeric verdict throws
      // NumberFormatException up to run, which logs it.
      if (Integer.parseInt(message[3]) < 10 && Integer.parseInt(message[3]) != 0) {
        result.setResultCode(ScanResult.RESULT_CODE_VIRUS);
      } else if (Integer.parseInt(message[3]) == 0) {
        result.setResultCode(ScanResult.RESULT_CODE_SAFE);
      } else {
        result.setResultCode(ScanResult.RESULT_CODE_PUA);
      }

      result.setDescription(message[2]);
      result.setDescription2("");
      if (result.getResultCode() != ScanResult.RESULT_CODE_SAFE) {
        nObjects++;
        resultList.add(result);
      }
    }
    DXLog.LOGD(StringDecoder.decode(""), Util.decode("") + nObjects);
    if (nObjects == 0) {
      DXLog.LOGD(StringDecoder.decode(""), Util.decode(""));
    }

    return resultList;
  }

  /**
   * Returns an empty string when the path is not a readable archive or the lookup throws.
   */
  private String getPackageNameFromApk(String apkPath) {
    String packageName = "";
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
      if (info != null) {
        packageName = info.applicationInfo.packageName;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return packageName;
  }

  // 생성자
  private ScanThread2(BEngineHelper helper, Context context, int level, Object payload) {
    this.engineHelper = helper;
    this.context = context;
    this.payload = payload;

    this.state = new ScanReport(helper);
    this.state.setLevel(level);
  }

  /**
   * Streams installed packages to the engine: one opening PackageBuild call, one per kept package,
   * then a closing call. It returns 0 on success, -1 without a PackageManager, -3 when the lookup
   * throws and -2 for a null list.
   */
  private int listInstalledPackages(int hasBroadcastReceiver) {
    PackageManager packageManager;
    List<ApplicationInfo> pkgAppsList;
    try {
      packageManager = context.getPackageManager();
      if (packageManager == null) {
        return -1;
      }
      pkgAppsList = context.getPackageManager().getInstalledApplications(0);
    } catch (Exception e) {
      e.printStackTrace();
      return -3;
    }

    if (pkgAppsList == null) {
      // No packages installed in the phone
      return -2;
    }

    BEngineJNI.PackageBuild(hasBroadcastReceiver, StringDecoder.decode(""));

    for (int packageCount = 0; packageCount < pkgAppsList.size(); packageCount++) {
      String packageName = pkgAppsList.get(packageCount).packageName;
      boolean isSystemPackage = ((pkgAppsList.get(packageCount).flags & ApplicationInfo.FLAG_SYSTEM) != 0);

      if (isSystemPackage && 0 == includeSystemApps) {
        continue; // pass it! not include System Apps
      }

      // Record layout: decoded prefix, name, ',', sourceDir, ',', a system or user marker,
      // installer, separator, optional receiver permissions, terminator.
      StringBuilder packageID = new StringBuilder(Util.decode(""));
      packageID.append(packageName);
      packageID.append(',');
      packageID.append(pkgAppsList.get(packageCount).sourceDir);
      packageID.append(',');
      if (isSystemPackage) {
        packageID.append(StringDecoder.decode(""));
      } else {
        packageID.append(Util.decode(""));
      }
      try {
        String packageInstaller;
        // 버전 체크
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          packageInstaller = packageManager.getInstallerPackageName(packageName);
        } else {
          packageInstaller = packageManager.getInstallSourceInfo(packageName).getInitiatingPackageName();
        }

        // A filtered installer drops the whole package, since continue skips its PackageBuild
        // call.
        if (packageInstaller != null && engineHelper.shouldFilterFor(packageInstaller)) {
          // 진단 대상에서 제외되는 설치 앱
          continue;
        }

        // A null installer is appended as the text "null"; if the lookup throws, the record is
        // still sent without an installer.
        packageID.append(packageInstaller);
      } catch (Exception e) {
        e.printStackTrace();
      }
      packageID.append(StringDecoder.decode(""));
      // Receiver permissions are added only when the flag is 1; a failure is logged and the record
      // is still sent.
      if (hasBroadcastReceiver == 1) {
        try {
          engineHelper.appendReceiverPermissions(packageManager, packageName, packageID);
        } catch (Exception e) {
          DXLog.LOGE(Util.decode(""), e.getMessage());
        }
      }

      BEngineJNI.PackageBuild(hasBroadcastReceiver, packageID.append(StringDecoder.decode("")).toString());
    }
    BEngineJNI.PackageBuild(hasBroadcastReceiver, Util.decode(""));
    return 0;
  }

  /**
   * Runs on the worker thread after the job, so callbacks must hand off any UI work themselves.
   */
  private void notifyListeners() {
    for (ThreadCallback<ScanThread2> eventListener : listeners) {
      eventListener.notifyOfThreadComplete(this);
    }
  }

  public final void addListener(ThreadCallback<ScanThread2> listener) {
    listeners.add(listener);
  }

  /**
   * Delegates to the private constructor; the job runs only after start() invokes run.
   */
  public ScanThread2(BEngineHelper helper, Context context, int level, Object payload, ScanThreadAccess access) {
    this(helper, context, level, payload);
  }

  /**
   * Returns the live report; it is complete only after the listeners have been notified.
   */
  public static ScanReport getState(ScanThread2 thread) {
    return thread.state;
  }

  public final void removeListener(ThreadCallback<ScanThread2> listener) {
    listeners.remove(listener);
  }

}

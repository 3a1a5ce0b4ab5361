/*
 * Stand-in for win_uploader_dll, the uploader's native library, which drives
 * Oxford Semiconductor FireWire/USB bridge chips and does not exist for this
 * machine. There is no hardware here: the bus is a folder of device files, the
 * folder named by UPLOADER_BUS, else stubs/bus. Each NAME.dev there is one
 * device (key=value lines), NAME.flash beside it the contents of its flash.
 * The first .dev by name is the selected device. Only the natives that the
 * Java code calls are here; one mutex guards the state, since the bus timer,
 * the upload threads and Swing call at once.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { char k[32]; char v[256]; } kv;
typedef struct { int n; kv e[96]; } table;
typedef struct { char vendor[64], name[64]; int width, cmd, burst; char sectors[512]; } flash;

static const char *chips[] = { "OXFW900", "OXFW911", "OXUF922", "OXAV940", "OXUF924", "OXFW970" };
static const char *devKeys[] = { "Chip", "Firmware", "Flash", "FlashSpeed", "BurstRead", "Uncontrolled" };
static const int scsiCodes[] = { 31, 0, 14, 5, 7, 1 };

static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static table dev, tmp;                  /* the selected device; a file being read */
static char devName[256], busDir[1024], dataPath[1024], busNames[8192];
static flash db[512], added;            /* the flash database; the flash being added */
static int ndb, addedSectors;
static char pVendor[64], pFlash[64];    /* the pending flash choice */
static int pSpeed, pBurst, imagePending, imageReady;
static int mode = 3, updateMode, cloneMode, resetAsked, chosenChip, cloneId;
static char lastConfig[1024], lastFirmware[1024];
static int excPending, percent = 101;
static char excMsg[1024], progText[128], logText[32768];

#define LOCK pthread_mutex_lock(&mx)
#define UNLOCK pthread_mutex_unlock(&mx)
#define FN(ret, cls, name, ...) JNIEXPORT ret JNICALL Java_jalrenia_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

/* ---- tables of key=value ---- */

static const char *tget(table *t, const char *k)
{
  for (int i = 0; i < t->n; i++)
    if (!strcmp(t->e[i].k, k)) return t->e[i].v;
  return "";
}

static void tset(table *t, const char *k, const char *v)
{
  int i = 0;
  while (i < t->n && strcmp(t->e[i].k, k)) i++;
  if (i == t->n) {
    if (t->n == 96) return;
    t->n++;
    snprintf(t->e[i].k, sizeof t->e[i].k, "%s", k);
  }
  snprintf(t->e[i].v, sizeof t->e[i].v, "%s", v);
}

static int readTable(const char *file, table *t)
{
  char line[512];
  FILE *f = fopen(file, "r");
  t->n = 0;
  if (!f) return -1;
  while (fgets(line, sizeof line, f)) {
    char *eq = strchr(line, '=');
    line[strcspn(line, "\r\n")] = 0;
    if (!eq) continue;
    *eq = 0;
    tset(t, line, eq + 1);
  }
  fclose(f);
  return 0;
}

static int isDevKey(const char *k)
{
  for (int i = 0; i < 6; i++)
    if (!strcmp(k, devKeys[i])) return 1;
  return 0;
}

#define get(k) tget(&dev, k)
#define set(k, v) tset(&dev, k, v)

static int geti(const char *k, int def)
{
  const char *v = get(k);
  return *v ? atoi(v) : def;
}

static void seti(const char *k, int v)
{
  char s[16];
  snprintf(s, sizeof s, "%d", v);
  set(k, s);
}

/* ---- errors, log and progress ---- */

static int fail(const char *fmt, ...)
{
  va_list a;
  va_start(a, fmt);
  vsnprintf(excMsg, sizeof excMsg, fmt, a);
  va_end(a);
  excPending = 1;
  return 1;
}

/* appends a line to the log, while it has room */
static void note(const char *fmt, ...)
{
  char line[2048];
  va_list a;
  va_start(a, fmt);
  vsnprintf(line, sizeof line, fmt, a);
  va_end(a);
  if (strlen(logText) + strlen(line) + 2 < sizeof logText) strcat(strcat(logText, line), "\n");
}

/* steps 0..100 in about two seconds, naming the stage; the caller ends at 101 */
static void steps(const char *stage[], int stages)
{
  for (int p = 0; p <= 100; p += 5) {
    LOCK;
    percent = p;
    snprintf(progText, sizeof progText, "%s", stage[p * stages / 101]);
    UNLOCK;
    usleep(100000);
  }
}

static void done(const char *text)
{
  percent = 101;
  snprintf(progText, sizeof progText, "%s", text);
}

/* ---- files ---- */

static long readFile(const char *file, unsigned char **buf)
{
  FILE *f = fopen(file, "rb");
  long n;
  if (!f) return -1;
  fseek(f, 0, SEEK_END);
  n = ftell(f);
  rewind(f);
  *buf = malloc(n + 1);
  if (fread(*buf, 1, n, f) != (size_t) n) n = -1;
  fclose(f);
  return n;
}

static int writeFile(const char *file, const unsigned char *bytes, long size)
{
  FILE *f = fopen(file, "wb");
  if (!f) return fail("Unable to write the file %s.", file);
  fwrite(bytes, 1, size, f);
  fclose(f);
  return 0;
}

static const char *busFile(const char *name, const char *ext)
{
  static char p[1400];
  snprintf(p, sizeof p, "%s/%s%s", busDir, name, ext);
  return p;
}

static int writeDev(void)
{
  FILE *f = fopen(busFile(devName, ".dev"), "w");
  if (!f) return fail("Unable to write to device %s.", devName);
  for (int i = 0; i < dev.n; i++)
    fprintf(f, "%s=%s\n", dev.e[i].k, dev.e[i].v);
  fclose(f);
  return 0;
}

static int chipIndex(const char *chip)
{
  for (int i = 0; i < 6; i++)
    if (!strcmp(chip, chips[i])) return i;
  return -1;
}

/* the device type: its chip, or the chip chosen for a blank device */
static int deviceType(void)
{
  int i = chipIndex(get("Chip"));
  if (i >= 0) return i;
  return devName[0] ? chosenChip : 0;
}

/* writes Chip and the configuration keys, as text lines or NUL-terminated strings */
static void writeConfig(FILE *f, int binary)
{
  int sep = binary ? 0 : '=', end = binary ? 0 : '\n';
  fprintf(f, "Chip%c%s%c", sep, chips[deviceType()], end);
  for (int i = 0; i < dev.n; i++)
    if (!isDevKey(dev.e[i].k)) fprintf(f, "%s%c%s%c", dev.e[i].k, sep, dev.e[i].v, end);
}

static int saveConfig(JNIEnv *env, jstring name, int binary)
{
  const char *file = (*env)->GetStringUTFChars(env, name, 0);
  FILE *f;
  int r = 0;
  LOCK;
  if (!(f = fopen(file, binary ? "wb" : "w"))) r = fail("Unable to write the file %s.", file);
  else {
    writeConfig(f, binary);
    fclose(f);
    note("Configuration saved to %s", file);
  }
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, name, file);
  return r;
}

/* reads a configuration text file: its configuration keys replace the device's; with no device, its Chip too */
static int loadConfig(JNIEnv *env, jstring name)
{
  const char *file = (*env)->GetStringUTFChars(env, name, 0);
  int n = 0, r = 0;
  LOCK;
  if (readTable(file, &tmp)) r = fail("Unable to read the configuration file %s.", file);
  for (int i = 0; i < tmp.n; i++)
    n += !isDevKey(tmp.e[i].k);
  if (!r && !n) r = fail("The file %s holds no configuration information.", file);
  if (!r) {
    int k = 0;
    for (int i = 0; i < dev.n; i++)
      if (isDevKey(dev.e[i].k)) dev.e[k++] = dev.e[i];
    dev.n = k;
    for (int i = 0; i < tmp.n; i++)
      if (!isDevKey(tmp.e[i].k)) set(tmp.e[i].k, tmp.e[i].v);
    if (!devName[0]) set("Chip", tget(&tmp, "Chip"));
    snprintf(lastConfig, sizeof lastConfig, "%s", file);
    note("Configuration file: %s", file);
  }
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, name, file);
  return r;
}

static int readInt(int *v)
{
  int r;
  LOCK;
  r = *v;
  UNLOCK;
  return r;
}

static void writeInt(int *v, int value)
{
  LOCK;
  *v = value;
  UNLOCK;
}

static jstring js(JNIEnv *env, const char *s)
{
  return (*env)->NewStringUTF(env, s);
}

static jstring jstr(JNIEnv *env, const char *text)
{
  jstring s;
  LOCK;
  s = js(env, text);
  UNLOCK;
  return s;
}

static int has(const char *k)
{
  int r;
  LOCK;
  r = *get(k) != 0;
  UNLOCK;
  return r;
}

static void jset(JNIEnv *env, const char *k, jstring v)
{
  const char *s = (*env)->GetStringUTFChars(env, v, 0);
  LOCK;
  set(k, s);
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, v, s);
}

static jstring jget(JNIEnv *env, const char *k)
{
  jstring s;
  LOCK;
  s = js(env, get(k));
  UNLOCK;
  return s;
}

static jint jgeti(const char *k, int def)
{
  int v;
  LOCK;
  v = geti(k, def);
  UNLOCK;
  return v;
}

static void jseti(const char *k, int v)
{
  LOCK;
  seti(k, v);
  UNLOCK;
}

/* ---- the bus ---- */

static int byName(const void *a, const void *b)
{
  return strcmp(*(char * const *) a, *(char * const *) b);
}

/* the sorted names of the .dev files, one a line */
static void scanBus(char *out, size_t size)
{
  char *names[256];
  int n = 0;
  struct dirent *d;
  DIR *dir = opendir(busDir);
  *out = 0;
  if (!dir) return;
  while ((d = readdir(dir)) && n < 256) {
    size_t len = strlen(d->d_name);
    if (len > 4 && !strcmp(d->d_name + len - 4, ".dev")) names[n++] = strndup(d->d_name, len - 4);
  }
  closedir(dir);
  qsort(names, n, sizeof *names, byName);
  for (int i = 0; i < n; i++) {
    if (strlen(out) + strlen(names[i]) + 2 < size) strcat(strcat(out, names[i]), "\n");
    free(names[i]);
  }
}

/* takes the bus's device names, selects the first device and loads its table */
static void busReset(const char *names)
{
  snprintf(busNames, sizeof busNames, "%s", names);
  devName[0] = 0;
  dev.n = 0;
  if (*busNames) {
    snprintf(devName, strcspn(busNames, "\n") + 1, "%s", busNames);
    readTable(busFile(devName, ".dev"), &dev);
  }
}

static int loadFlashDatabase(void)
{
  char path[1100], line[800];
  FILE *f;
  snprintf(path, sizeof path, "%sflash.txt", dataPath);
  if (!(f = fopen(path, "r"))) return fail("Unable to read the flash database %s.", path);
  ndb = 0;
  while (ndb < 512 && fgets(line, sizeof line, f)) {
    flash *e = &db[ndb];
    e->sectors[0] = 0;
    if (sscanf(line, "%63[^|]|%63[^|]|%d|%d|%d|%511[^\r\n]", e->vendor, e->name, &e->width, &e->cmd, &e->burst, e->sectors) >= 5) ndb++;
  }
  fclose(f);
  return 0;
}

static flash *findFlash(const char *name)
{
  for (int i = 0; i < ndb; i++)
    if (!strcmp(db[i].name, name)) return &db[i];
  return 0;
}

/* the index-th vendor in order of first appearance, or 0 */
static const char *vendorAt(int index)
{
  for (int i = 0; i < ndb; i++) {
    int first = 1;
    for (int j = 0; j < i && first; j++)
      first = strcmp(db[j].vendor, db[i].vendor) != 0;
    if (first && index-- == 0) return db[i].vendor;
  }
  return 0;
}

/* the index-th flash of the pending vendor, or 0 */
static flash *flashAt(int index)
{
  for (int i = 0; i < ndb; i++)
    if (!strcmp(db[i].vendor, pVendor) && index-- == 0) return &db[i];
  return 0;
}

static void chooseFlash(flash *f)
{
  snprintf(pVendor, sizeof pVendor, "%s", f ? f->vendor : "");
  snprintf(pFlash, sizeof pFlash, "%s", f ? f->name : "");
  pBurst = f ? f->burst : 0;
}

FN(jint, MainWin, init, jstring path)
{
  const char *p = (*env)->GetStringUTFChars(env, path, 0);
  char ini[1100], names[sizeof busNames];
  int r;
  LOCK;
  snprintf(dataPath, sizeof dataPath, "%s", p);
  snprintf(busDir, sizeof busDir, "%s", getenv("UPLOADER_BUS") ? getenv("UPLOADER_BUS") : "stubs/bus");
  r = loadFlashDatabase();
  snprintf(ini, sizeof ini, "%suploader.ini", dataPath);
  readTable(ini, &tmp);
  mode = *tget(&tmp, "Mode") ? atoi(tget(&tmp, "Mode")) : 3;
  snprintf(lastConfig, sizeof lastConfig, "%s", tget(&tmp, "LastConfigFile"));
  snprintf(lastFirmware, sizeof lastFirmware, "%s", tget(&tmp, "LastFirmwareFile"));
  scanBus(names, sizeof names);
  busReset(names);
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, path, p);
  return r;
}

FN(jboolean, ScanFirewire, onTimer)
{
  char names[sizeof busNames];
  int reset;
  LOCK;
  scanBus(names, sizeof names);
  reset = resetAsked || strcmp(names, busNames);
  if (reset) busReset(names);
  resetAsked = 0;
  UNLOCK;
  return reset;
}

FN(void, MainWin, PerformBusReset) { writeInt(&resetAsked, 1); }

FN(jint, MainWin, statusUpdate)
{
  int f = 0;
  LOCK;
  if (devName[0]) f |= 0x03;
  if ((updateMode || cloneMode) && lastFirmware[0]) f |= 0x08;
  if (imageReady) f |= 0x20;
  imageReady = 0;
  if ((mode & 2) || ((mode & 4) && devName[0])) f |= 0x40;
  if (devName[0] && !get("Chip")[0]) f |= 0x80;
  if (updateMode) f &= 0x09;
  UNLOCK;
  return f;
}

FN(jstring, MainWin, getCurrentBusStatus)
{
  char out[8192] = "No devices were found.", *name = busNames;
  int n = 0;
  jstring s;
  LOCK;
  for (char *c = busNames; *c; c++) n += *c == '\n';
  if (n) snprintf(out, sizeof out, "%d device%s found:", n, n > 1 ? "s" : "");
  while (*name) {
    size_t len = strcspn(name, "\n");
    char dn[256];
    snprintf(dn, len + 1 < sizeof dn ? len + 1 : sizeof dn, "%s", name);
    readTable(busFile(dn, ".dev"), &tmp);
    snprintf(out + strlen(out), sizeof out - strlen(out), " %s (%s)%s", dn,
             *tget(&tmp, "Chip") ? tget(&tmp, "Chip") : "blank", name[len + 1] ? "," : "");
    name += len + 1;
  }
  s = js(env, out);
  UNLOCK;
  return s;
}

FN(jstring, MainWin, getCurrentFirmware)
{
  jstring s;
  LOCK;
  s = js(env, *get("Firmware") ? get("Firmware") : "No firmware was found.");
  UNLOCK;
  return s;
}

FN(jstring, MainWin, getCurrentFlash)
{
  jstring s;
  LOCK;
  s = js(env, !*get("Flash") || findFlash(get("Flash")) ? get("Flash") : "Unknown Flash Device");
  UNLOCK;
  return s;
}

FN(jboolean, MainWin, uncontrolledFlash) { return jgeti("Uncontrolled", 0) == 1; }
FN(jint, MainWin, enableRadioButtons) { return readInt(&chosenChip); }
FN(void, MainWin, selectRadioButton1) { writeInt(&chosenChip, 0); }
FN(void, MainWin, selectRadioButton2) { writeInt(&chosenChip, 1); }
FN(void, MainWin, selectRadioButton3) { writeInt(&chosenChip, 2); }
FN(void, MainWin, selectRadioButton4) { writeInt(&chosenChip, 3); }

FN(jboolean, MainWin, exceptionCaught)
{
  int e;
  LOCK;
  e = excPending;
  excPending = 0;
  UNLOCK;
  return e;
}

/* fetching the message reports it, so that it is not shown twice */
FN(jstring, MainWin, getExceptionMessage)
{
  jstring s;
  LOCK;
  excPending = 0;
  s = js(env, excMsg);
  UNLOCK;
  return s;
}

FN(jint, MainWin, GetModeOfOperation) { return readInt(&mode); }
FN(jint, MainWin, GetInternalVersion) { return 0; }
FN(void, MainWin, SetUpdateModeInDll, jboolean m) { writeInt(&updateMode, m); }
FN(void, MainWin, SetCloneModeInDll, jboolean m) { writeInt(&cloneMode, m); }
FN(jstring, MainWin, GetCloningName) { return jget(env, "Chip"); }
FN(jint, MainWin, GetCloningChipId) { return readInt(&cloneId); }
FN(void, MainWin, SetCloningChipId, jint id) { writeInt(&cloneId, id); }

static void setFileName(JNIEnv *env, char *name, jstring v)
{
  const char *s = (*env)->GetStringUTFChars(env, v, 0);
  LOCK;
  snprintf(name, 1024, "%s", s);
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, v, s);
}

FN(jstring, MainWin, getLastConfigFileName) { return jstr(env, lastConfig); }
FN(jstring, MainWin, getLastFirmwareFileName) { return jstr(env, lastFirmware); }
FN(jstring, SettingsBox, getLastConfigFileName) { return jstr(env, lastConfig); }
FN(jstring, SettingsBox, getLastFirmwareFileName) { return jstr(env, lastFirmware); }
FN(void, SettingsBox, setLastConfigFileName, jstring v) { setFileName(env, lastConfig, v); }
FN(void, SettingsBox, setLastFirmwareFileName, jstring v) { setFileName(env, lastFirmware, v); }

FN(jint, MainWin, saveIniFile)
{
  char path[1100];
  FILE *f;
  LOCK;
  snprintf(path, sizeof path, "%suploader.ini", dataPath);
  if ((f = fopen(path, "w"))) {
    fprintf(f, "Mode=%d\nLastConfigFile=%s\nLastFirmwareFile=%s\n", mode, lastConfig, lastFirmware);
    fclose(f);
  }
  UNLOCK;
  return f ? 0 : 1;
}

/* ---- Select Flash ---- */

FN(void, MainWin, onSelectFlashButton)
{
  flash *f;
  LOCK;
  f = findFlash(get("Flash"));
  chooseFlash(f ? f : ndb ? db : 0);
  if (f) pBurst = geti("BurstRead", pBurst);
  pSpeed = geti("FlashSpeed", 70);
  UNLOCK;
}

FN(jint, FlashSelect, getNoOfVendors)
{
  int n = 0;
  LOCK;
  while (vendorAt(n)) n++;
  UNLOCK;
  return n;
}

FN(jstring, FlashSelect, getNextVendor, jint i)
{
  jstring s;
  LOCK;
  s = js(env, vendorAt(i) ? vendorAt(i) : "");
  UNLOCK;
  return s;
}

FN(jboolean, FlashSelect, setFlashVendor, jstring name)
{
  const char *v = (*env)->GetStringUTFChars(env, name, 0);
  int known = 0;
  LOCK;
  for (int i = 0; i < ndb && !known; i++)
    if (!strcmp(db[i].vendor, v)) {
      known = 1;
      if (strcmp(pVendor, v)) chooseFlash(&db[i]);
    }
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, name, v);
  return known;
}

FN(jstring, FlashSelect, getVendorOfSelected) { return jstr(env, pVendor); }
FN(jstring, FlashSelect, getNameOfSelectedFlash) { return jstr(env, pFlash); }

FN(jint, FlashSelect, getNoOfDevices)
{
  int n = 0;
  LOCK;
  while (flashAt(n)) n++;
  UNLOCK;
  return n;
}

FN(jstring, FlashSelect, getFlashName, jint i)
{
  jstring s;
  LOCK;
  s = js(env, flashAt(i) ? flashAt(i)->name : "");
  UNLOCK;
  return s;
}

FN(void, FlashSelect, setFlashType, jstring name)
{
  const char *n = (*env)->GetStringUTFChars(env, name, 0);
  LOCK;
  if (strcmp(n, pFlash) && findFlash(n)) chooseFlash(findFlash(n));
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, name, n);
}

FN(jint, FlashSelect, getFlashSpeed) { return readInt(&pSpeed); }
FN(void, FlashSelect, setFlashSpeed, jint s) { writeInt(&pSpeed, s); }
FN(jboolean, FlashSelect, getBurstRead) { return readInt(&pBurst); }
FN(void, FlashSelect, setBurstRead, jboolean b) { writeInt(&pBurst, b); }

FN(void, FlashSelect, onSelectFlashClose, jboolean load)
{
  LOCK;
  if (load) {
    set("Flash", pFlash);
    seti("FlashSpeed", pSpeed);
    seti("BurstRead", pBurst);
    imageReady = imagePending;
  }
  imagePending = 0;
  UNLOCK;
}

/* ---- Add Flash ---- */

FN(void, MainWin, OnOpenAddFlash)
{
  LOCK;
  memset(&added, 0, sizeof added);
  addedSectors = 0;
  UNLOCK;
}

FN(void, FlashAdder, SetVendor, jint i)
{
  LOCK;
  snprintf(added.vendor, sizeof added.vendor, "%s", vendorAt(i) ? vendorAt(i) : "");
  UNLOCK;
}

FN(void, FlashAdder, SetName, jstring name)
{
  const char *n = (*env)->GetStringUTFChars(env, name, 0);
  LOCK;
  snprintf(added.name, sizeof added.name, "%s", n);
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, name, n);
}

FN(void, FlashAdder, SetWidth, jint w) { writeInt(&added.width, w); }
FN(void, FlashAdder, SetCommandSet, jint c) { writeInt(&added.cmd, c); }
FN(void, FlashAdder, SetBurstRead, jboolean b) { writeInt(&added.burst, b); }

FN(jint, FlashAdder, AddSectorInfo, jboolean inK, jint locations, jint sectors)
{
  size_t n;
  int total;
  LOCK;
  n = strlen(added.sectors);
  snprintf(added.sectors + n, sizeof added.sectors - n, "%s%dx%d", n ? "," : "", sectors, inK ? locations * 1024 : locations);
  total = addedSectors += sectors;
  UNLOCK;
  return total;
}

FN(void, FlashAdder, OnCloseAddFlash, jboolean add)
{
  char path[1100];
  FILE *f;
  LOCK;
  snprintf(path, sizeof path, "%sflash.txt", dataPath);
  if (add && ndb < 512 && (f = fopen(path, "a"))) {
    fprintf(f, "%s|%s|%d|%d|%d|%s\n", added.vendor, added.name, added.width, added.cmd, added.burst, added.sectors);
    fclose(f);
    db[ndb++] = added;
  }
  UNLOCK;
}

/* ---- firmware and configuration uploads ---- */

FN(void, MainWin, resetProgress) { writeInt(&percent, 0); }
FN(jint, ProgressThread, getCurrentPercentage) { return readInt(&percent); }
FN(jstring, ProgressThread, getProgressText) { return jstr(env, progText); }
FN(void, MainWin, clearUploadInfo) { LOCK; logText[0] = 0; UNLOCK; }
FN(jstring, UploadInfoBox, getUploadInfo) { return jstr(env, logText); }

FN(jboolean, MainWin, configFileRequired) { return !has("VendorID") && !readInt(&updateMode); }
FN(jboolean, MainWin, configInfoPresent) { return has("VendorID"); }

FN(jint, MainWin, loadConfigFile, jstring file) { return loadConfig(env, file); }
FN(jint, MainWin, getEditableConfig, jstring file) { return loadConfig(env, file); }
FN(jint, ConfigUpdate, getEditableInfoFromFile, jstring file) { return loadConfig(env, file); }
FN(void, MainWin, getConfigForImage, jstring file) { loadConfig(env, file); }

FN(jint, MainWin, uploadFirmware, jstring name)
{
  static const char *stage[] = { "Erasing flash", "Programming firmware", "Programming configuration", "Verifying" };
  const char *given = name ? (*env)->GetStringUTFChars(env, name, 0) : 0;
  char file[1024], text[1400], id[16];
  unsigned char *bytes = 0;
  unsigned long sum = 0;
  long size = -1;
  int r = 0;
  LOCK;
  snprintf(file, sizeof file, "%s", given && *given ? given : lastFirmware);
  if (given) (*env)->ReleaseStringUTFChars(env, name, given);
  if (!devName[0]) r = fail("No device was found.");
  else if ((size = readFile(file, &bytes)) <= 0) r = fail("Unable to read the firmware file %s.", file);
  UNLOCK;
  if (!r) steps(stage, 4);
  LOCK;
  if (!r && !(r = writeFile(busFile(devName, ".flash"), bytes, size))) {
    for (long i = 0; i < size; i++) sum += bytes[i];
    sum &= 0xFFFFFFFF;
    snprintf(text, sizeof text, "%s, %ld bytes, checksum %08lX", strrchr(file, '/') ? strrchr(file, '/') + 1 : file, size, sum);
    if (!*get("Chip")) set("Chip", chips[chosenChip]);
    if (cloneMode) {
      snprintf(id, sizeof id, "%X", cloneId++);
      set("ChipID", id);
    }
    set("Firmware", text);
    r = writeDev();
    snprintf(lastFirmware, sizeof lastFirmware, "%s", file);
    note("Firmware file: %s\nSize: %ld bytes\nChecksum: %08lX", file, size, sum);
    note("Device: %s (%s)\nFlash: %s, %d ns", devName, get("Chip"), get("Flash"), geti("FlashSpeed", 0) & 0xFF);
  }
  done(r ? "Upload failed" : "Upload complete");
  UNLOCK;
  free(bytes);
  return r;
}

FN(jint, ConfigUpdate, OnModifyConfigClose)
{
  static const char *stage[] = { "Writing configuration", "Verifying" };
  int r = 0;
  LOCK;
  if (!devName[0]) r = fail("No device was found.");
  UNLOCK;
  if (!r) steps(stage, 2);
  LOCK;
  if (!r && !(r = writeDev())) note("Configuration written to device %s (%s)", devName, get("Chip"));
  done(r ? "Upload failed" : "Configuration upload complete");
  UNLOCK;
  return r;
}

FN(jint, ConfigUpdate, saveExportedFile, jstring file) { return saveConfig(env, file, 0); }
FN(jint, ConfigUpdate, saveBinaryFile, jstring file) { return saveConfig(env, file, 1); }

/* ---- flash images ---- */

FN(jboolean, MainWin, flashRequiredForImage)
{
  int r;
  LOCK;
  r = imagePending = !*get("Flash");
  UNLOCK;
  return r;
}

FN(void, MainWin, createFlashImage, jstring name)
{
  const char *file = (*env)->GetStringUTFChars(env, name, 0);
  char out[1100];
  unsigned char *bytes = 0;
  long size;
  FILE *f = 0;
  LOCK;
  snprintf(out, sizeof out, "%s.img", file);
  if ((size = readFile(file, &bytes)) < 0) fail("Unable to read the firmware file %s.", file);
  else if (!(f = fopen(out, "wb"))) fail("Unable to write the image file %s.", out);
  else {
    writeConfig(f, 1);
    fwrite(bytes, 1, size, f);
    note("Flash image: %s (%ld bytes)\nFlash: %s", out, ftell(f), get("Flash"));
    fclose(f);
  }
  UNLOCK;
  free(bytes);
  (*env)->ReleaseStringUTFChars(env, name, file);
}

typedef struct { char dev[256], out[1400]; unsigned char *bytes; long size; } image;

/* reads the flash on the library's own thread, so that the call returns at once */
static void *readImage(void *arg)
{
  static const char *stage[] = { "Reading flash" };
  image *im = arg;
  int r;
  steps(stage, 1);
  LOCK;
  if (!(r = writeFile(im->out, im->bytes, im->size))) note("Image of device %s: %s (%ld bytes)", im->dev, im->out, im->size);
  done(r ? "Image failed" : "Image complete");
  UNLOCK;
  free(im->bytes);
  free(im);
  return 0;
}

FN(void, MainWin, onGetImageFromDevice)
{
  image *im = calloc(1, sizeof *im);
  pthread_t t;
  int r = 0;
  LOCK;
  snprintf(im->dev, sizeof im->dev, "%s", devName);
  snprintf(im->out, sizeof im->out, "%s%s.img", dataPath, devName);
  if (!devName[0]) r = fail("No device was found.");
  else if ((im->size = readFile(busFile(devName, ".flash"), &im->bytes)) <= 0) r = fail("The flash of device %s is blank.", devName);
  if (r) done("Image failed");
  UNLOCK;
  if (r || pthread_create(&t, 0, readImage, im)) {
    free(im->bytes);
    free(im);
  } else pthread_detach(t);
}

/* ---- configuration getters and setters ---- */

#define GETS(cls, fn, key) FN(jstring, cls, fn) { return jget(env, key); }
#define SETS(fn, key) FN(void, ConfigUpdate, fn, jstring v) { jset(env, key, v); }
#define GETI(fn, key, def) FN(jint, ConfigUpdate, fn) { return jgeti(key, def); }
#define SETI(fn, key) FN(void, ConfigUpdate, fn, jint v) { jseti(key, v); }
#define GETB(fn, key) FN(jboolean, ConfigUpdate, fn) { return jgeti(key, 0) != 0; }
#define SETB(fn, key) FN(void, ConfigUpdate, fn, jboolean v) { jseti(key, v); }
#define SELECT(fn, key) FN(void, ConfigUpdate, select##fn) { jseti(key, 1); } \
                        FN(void, ConfigUpdate, unSelect##fn) { jseti(key, 0); }
#define MODE(fn, key) FN(void, ConfigUpdate, fn, jstring v) { \
  const char *s = (*env)->GetStringUTFChars(env, v, 0); \
  jseti(key, strstr(s, "off") ? -1 : atoi(strrchr(s, ' ') ? strrchr(s, ' ') + 1 : s)); \
  (*env)->ReleaseStringUTFChars(env, v, s); }

GETS(ConfigUpdate, get1394VendorID, "VendorID")
GETS(ConfigUpdate, get1394HardwareVersion, "HardwareVersion")
GETS(ConfigUpdate, get1394HardwareID, "HardwareID")
GETS(ConfigUpdate, getManufacturerName, "Manufacturer")
GETS(ConfigUpdate, getMasterName, "MasterName")
GETS(ConfigUpdate, getSlaveName, "SlaveName")
GETS(ConfigUpdate, getUSBVersion, "USB")
GETS(ConfigUpdate, getUSBVendorID, "USBVendorID")
GETS(ConfigUpdate, getUSBProductID, "USBProductID")
GETS(ConfigUpdate, getUSBDeviceRelease, "USBRelease")
GETS(ConfigUpdate, getUSBProductName, "USBProductName")
GETS(ConfigUpdate, getUSBSerialNumber, "USBSerial")
GETS(ConfigUpdate, getUSBInterfaceName, "USBInterface")
GETS(ConfigUpdate, getUSBConfigName, "USBConfig")
SETS(setManufacturer, "Manufacturer")
SETS(setMasterName, "MasterName")
SETS(setSlaveName, "SlaveName")
SETS(set1394Vendor, "VendorID")
SETS(setFWHardwareID, "HardwareID")
SETS(setFWHardwareVersion, "HardwareVersion")
SETS(setUSBVendor, "USBVendorID")
SETS(setUSBProductID, "USBProductID")
SETS(setUSBDeviceRelease, "USBRelease")
SETS(setUSBProductName, "USBProductName")
SETS(setUSBSerialNo, "USBSerial")
SETS(setUSBInterfaceName, "USBInterface")
SETS(setUSBConfigName, "USBConfig")
GETI(getMasterDeviceType, "MasterType", 31)
GETI(getSlaveDeviceType, "SlaveType", 31)
GETI(getPIOModeEnabled, "PIO", -1)
GETI(getDMAModeEnabled, "DMA", -1)
GETI(getUDMAModeEnabled, "UDMA", -1)
GETI(getSlavePIOModeEnabled, "SlavePIO", -1)
GETI(getSlaveDMAModeEnabled, "SlaveDMA", -1)
GETI(getSlaveUDMAModeEnabled, "SlaveUDMA", -1)
GETI(getMaxTransfer, "MaxTransfer", 0)
GETI(atapiUDMA, "AtapiUDMA", 0)
GETI(getStripingQuad, "StripingQuad", 0)
GETI(getConfigRomFormat, "RomFormat", 0)
SETI(setMaxTransfer, "MaxTransfer")
SETI(setAtapiUDMA, "AtapiUDMA")
SETI(setStripingQuad, "StripingQuad")
MODE(setPIO, "PIO")
MODE(setDMA, "DMA")
MODE(setUDMA, "UDMA")
MODE(setSlavePIO, "SlavePIO")
MODE(setSlaveDMA, "SlaveDMA")
MODE(setSlaveUDMA, "SlaveUDMA")
GETB(getWait6sSelected, "Wait6s")
GETB(getPowerDriveOnLoginSelected, "PowerDrive")
GETB(getGPIDriveDetectSelected, "GPI")
GETB(getExtendedDriveTestSelected, "ExtendedTest")
GETB(getNonStdDetectSelected, "NonStd")
GETB(getFixSlaveSelected, "FixSlave")
GETB(getDisableDREQSelected, "DisableDREQ")
GETB(getDisableCacheFlushing, "DisableFlushing")
GETB(getAutoUDMAWrite, "AutoUDMAWrite")
GETB(getReportReady, "ReportReady")
GETB(fastStart, "FastStart")
GETB(slaveEnabled, "SlaveEnabled")
SETB(setFastStart, "FastStart")
SETB(setSlaveEnabled, "SlaveEnabled")
SELECT(Wait6s, "Wait6s")
SELECT(PowerDrive, "PowerDrive")
SELECT(GPI, "GPI")
SELECT(ExtendedDriveTest, "ExtendedTest")
SELECT(NonStd, "NonStd")
SELECT(FixSlave, "FixSlave")
SELECT(DisableDREQ, "DisableDREQ")
SELECT(DisableFlushing, "DisableFlushing")
SELECT(FixMaster, "FixMaster")
SELECT(AutoUDMAWrite, "AutoUDMAWrite")
SELECT(ReportReady, "ReportReady")

FN(jint, ConfigUpdate, get1394ChipID)
{
  jint id;
  LOCK;
  id = (jint) strtoul(get("ChipID"), 0, 16);
  UNLOCK;
  return id;
}

FN(void, ConfigUpdate, setChipID, jstring v)
{
  const char *s = (*env)->GetStringUTFChars(env, v, 0);
  char hex[16];
  snprintf(hex, sizeof hex, "%lX", strtoul(s, 0, 16) & 0xFFFFFFFF);
  LOCK;
  set("ChipID", hex);
  UNLOCK;
  (*env)->ReleaseStringUTFChars(env, v, s);
}

FN(jint, ConfigUpdate, getWriteUDMAModeEnabled, jboolean master) { return jgeti(master ? "MasterWriteUDMA" : "SlaveWriteUDMA", -1); }
FN(void, ConfigUpdate, setWriteUDMAMode, jboolean master, jint m) { jseti(master ? "MasterWriteUDMA" : "SlaveWriteUDMA", m); }
FN(void, ConfigUpdate, setDeviceType, jint i) { jseti("MasterType", scsiCodes[i]); }
FN(void, ConfigUpdate, setSlaveDeviceType, jint i) { jseti("SlaveType", scsiCodes[i]); }
FN(jboolean, ConfigUpdate, USBInfoPresent) { return has("USB"); }

FN(jint, ConfigUpdate, getDeviceType)
{
  int t;
  LOCK;
  t = deviceType();
  UNLOCK;
  return t;
}

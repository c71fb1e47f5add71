/*
 * STAND-IN for the maker's native engine libAntiVirus and its cloud, which can't be had.
 * A small working replacement with only the natives that the app calls through
 * com.dortarex.MobiShield.AntiVirusFunc: it loads a plain-text signature DB, finds byte patterns
 * in files and "syncs" new records from a local records file that stands in for the cloud.
 *
 * DB and cloud file format, one entry a line (tab-separated; '#' starts a comment line):
 *   version <TAB> text
 *   updated <TAB> text
 *   level <TAB> type <TAB> name <TAB> description <TAB> byte pattern in hex
 * A record of level n (1 to 4) is found by a scan whose level has bit 1 << (n - 1) set.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SHIELD_RET_SUCCESS 0
#define SHIELD_RET_NORMAL 1
#define SHIELD_RET_VIRUS 2
#define SHIELD_RET_PARA_ERR (-1)

typedef struct {
    int level;
    char *type, *name, *desc;
    unsigned char *pattern;
    size_t patternLen;
} Record;

typedef struct {
    Record *records;
    int count;
    char version[64];
    char updated[64];
} RecordList;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static RecordList g_db;
static int g_loaded = 0;
static char g_dbPath[4096];
static int g_lastUpdateCnt = 0;
static int g_lastHit = -1;

static void freeList(RecordList *list) {
    for (int i = 0; i < list->count; i++) {
        free(list->records[i].type);
        free(list->records[i].name);
        free(list->records[i].desc);
        free(list->records[i].pattern);
    }
    free(list->records);
    memset(list, 0, sizeof(*list));
}

static void addRecord(RecordList *list, Record rec) {
    list->records = realloc(list->records, sizeof(Record) * (list->count + 1));
    list->records[list->count++] = rec;
}

static int hexValue(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Parses one record line; 0 when the line is not a whole record. */
static int parseRecord(char *line, Record *rec) {
    char *fields[5];
    char *save = NULL;
    for (int i = 0; i < 5; i++) {
        fields[i] = strtok_r(i == 0 ? line : NULL, "\t", &save);
        if (fields[i] == NULL) return 0;
    }
    size_t hexLen = strlen(fields[4]);
    if (hexLen == 0 || hexLen % 2 != 0) return 0;
    rec->patternLen = hexLen / 2;
    rec->pattern = malloc(rec->patternLen);
    for (size_t i = 0; i < rec->patternLen; i++) {
        int hi = hexValue(fields[4][2 * i]), lo = hexValue(fields[4][2 * i + 1]);
        if (hi < 0 || lo < 0) {
            free(rec->pattern);
            return 0;
        }
        rec->pattern[i] = (unsigned char) (hi << 4 | lo);
    }
    rec->level = atoi(fields[0]);
    rec->type = strdup(fields[1]);
    rec->name = strdup(fields[2]);
    rec->desc = strdup(fields[3]);
    return 1;
}

/* Reads a DB or cloud file into list; 0 when the file can't be read. */
static int loadFile(const char *path, RecordList *list) {
    FILE *f = fopen(path, "r");
    if (f == NULL) return 0;
    memset(list, 0, sizeof(*list));
    char line[8192];
    while (fgets(line, sizeof(line), f) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (line[0] == '#' || line[0] == '\0') continue;
        if (strncmp(line, "version\t", 8) == 0) {
            snprintf(list->version, sizeof(list->version), "%s", line + 8);
        } else if (strncmp(line, "updated\t", 8) == 0) {
            snprintf(list->updated, sizeof(list->updated), "%s", line + 8);
        } else {
            Record rec;
            if (parseRecord(line, &rec)) addRecord(list, rec);
        }
    }
    fclose(f);
    return 1;
}

static int saveFile(const char *path, const RecordList *list) {
    FILE *f = fopen(path, "w");
    if (f == NULL) return 0;
    fprintf(f, "version\t%s\nupdated\t%s\n", list->version, list->updated);
    for (int i = 0; i < list->count; i++) {
        const Record *rec = &list->records[i];
        fprintf(f, "%d\t%s\t%s\t%s\t", rec->level, rec->type, rec->name, rec->desc);
        for (size_t j = 0; j < rec->patternLen; j++) fprintf(f, "%02x", rec->pattern[j]);
        fputc('\n', f);
    }
    return fclose(f) == 0;
}

JNIEXPORT jint JNICALL Java_com_dortarex_MobiShield_AntiVirusFunc_InitVirusDB(
        JNIEnv *env, jobject thiz, jstring imei, jstring dbpath, jint mode) {
    if (dbpath == NULL) return SHIELD_RET_PARA_ERR;
    const char *path = (*env)->GetStringUTFChars(env, dbpath, NULL);
    RecordList list;
    int ok = loadFile(path, &list);
    pthread_mutex_lock(&g_lock);
    if (ok) {
        freeList(&g_db);
        g_db = list;
        g_loaded = 1;
        g_lastUpdateCnt = 0;
        g_lastHit = -1;
        snprintf(g_dbPath, sizeof(g_dbPath), "%s", path);
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, dbpath, path);
    return ok ? SHIELD_RET_SUCCESS : SHIELD_RET_PARA_ERR;
}

JNIEXPORT jint JNICALL Java_com_dortarex_MobiShield_AntiVirusFunc_ScanFile(
        JNIEnv *env, jobject thiz, jstring fullpath, jstring packagename, jbyteArray filemd5, jint level) {
    if (fullpath == NULL) return SHIELD_RET_PARA_ERR;
    const char *path = (*env)->GetStringUTFChars(env, fullpath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, fullpath, path);
    if (f == NULL) return SHIELD_RET_PARA_ERR;
    size_t size = 0, capacity = 65536, n;
    unsigned char *data = malloc(capacity);
    while ((n = fread(data + size, 1, capacity - size, f)) > 0) {
        size += n;
        if (size == capacity) data = realloc(data, capacity *= 2);
    }
    fclose(f);

    int ret = SHIELD_RET_NORMAL;
    pthread_mutex_lock(&g_lock);
    if (!g_loaded) {
        ret = SHIELD_RET_PARA_ERR;
    } else {
        for (int i = 0; i < g_db.count; i++) {
            const Record *rec = &g_db.records[i];
            if (rec->level >= 1 && rec->level <= 4 && (level & (1 << (rec->level - 1)))
                    && memmem(data, size, rec->pattern, rec->patternLen) != NULL) {
                g_lastHit = i;
                ret = SHIELD_RET_VIRUS;
                break;
            }
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(data);
    return ret;
}

JNIEXPORT jobject JNICALL Java_com_dortarex_MobiShield_AntiVirusFunc_GetVirusDetails(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/dortarex/MobiShield/AntiVirusFunc$VirusInfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(Lcom/dortarex/MobiShield/AntiVirusFunc;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobject info = NULL;
    pthread_mutex_lock(&g_lock);
    if (g_lastHit >= 0) {
        const Record *rec = &g_db.records[g_lastHit];
        info = (*env)->NewObject(env, cls, ctor, thiz, rec->level, (*env)->NewStringUTF(env, rec->type),
                (*env)->NewStringUTF(env, rec->name), (*env)->NewStringUTF(env, rec->desc));
    }
    pthread_mutex_unlock(&g_lock);
    return info;
}

JNIEXPORT jobject JNICALL Java_com_dortarex_MobiShield_AntiVirusFunc_GetVirusDBInfo(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/dortarex/MobiShield/AntiVirusFunc$DBInfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(Lcom/dortarex/MobiShield/AntiVirusFunc;Ljava/lang/String;Ljava/lang/String;II)V");
    jobject info = NULL;
    pthread_mutex_lock(&g_lock);
    if (g_loaded) {
        info = (*env)->NewObject(env, cls, ctor, thiz, (*env)->NewStringUTF(env, g_db.version),
                (*env)->NewStringUTF(env, g_db.updated), g_db.count, g_lastUpdateCnt);
    }
    pthread_mutex_unlock(&g_lock);
    return info;
}

/*
 * The cloud is the records file named by the Java system property "antivirus.cloud". Records
 * whose name the loaded DB doesn't know yet are added to it and to its file. Returns
 * SHIELD_RET_SUCCESS, or SHIELD_RET_PARA_ERR when no cloud or no DB is there.
 */
JNIEXPORT jint JNICALL Java_com_dortarex_MobiShield_AntiVirusFunc_SyncDBVersion(JNIEnv *env, jobject thiz, jint level) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring property = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "antivirus.cloud"));
    if (property == NULL) return SHIELD_RET_PARA_ERR;
    const char *cloudPath = (*env)->GetStringUTFChars(env, property, NULL);
    RecordList cloud;
    int ok = loadFile(cloudPath, &cloud);
    (*env)->ReleaseStringUTFChars(env, property, cloudPath);
    if (!ok) return SHIELD_RET_PARA_ERR;

    int ret = SHIELD_RET_PARA_ERR;
    pthread_mutex_lock(&g_lock);
    if (g_loaded) {
        int added = 0;
        for (int i = 0; i < cloud.count; i++) {
            int known = 0;
            for (int j = 0; j < g_db.count && !known; j++) {
                known = strcmp(g_db.records[j].name, cloud.records[i].name) == 0;
            }
            if (!known) {
                addRecord(&g_db, cloud.records[i]);
                memset(&cloud.records[i], 0, sizeof(Record)); /* now owned by the DB */
                added++;
            }
        }
        time_t now = time(NULL);
        strftime(g_db.updated, sizeof(g_db.updated), "%Y-%m-%d %H:%M", localtime(&now));
        if (cloud.version[0] != '\0') snprintf(g_db.version, sizeof(g_db.version), "%s", cloud.version);
        g_lastUpdateCnt = added;
        saveFile(g_dbPath, &g_db);
        ret = SHIELD_RET_SUCCESS;
    }
    pthread_mutex_unlock(&g_lock);
    freeList(&cloud);
    return ret;
}

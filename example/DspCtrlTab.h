/* 示例控制表头文件：README 的运行输入 */
typedef struct {
	unsigned int head;    /* 帧头 55 55 AA AA */
	int iMode;            /* 工作模式 */
	float fGain;          /* 增益 */
	char name[12];        /* 板卡名称 */
	double dFreq;         /* 频率 */
} SYS_CTRL_TAB;

struct DSP_STATE {
	char *pName;          // 状态名称
	unsigned int bReady : 1;  /* 就绪标志 */
};

// Stand-in for processType of PAX's POSLink library (com.pax.poslink; no registry serves it): which
// kind of request PosLink packed, so that it unpacks the reply the same way.
package com.pax.poslink;

enum processType {
	UNKNOWN, PAYMENT, MANAGE, BATCH, REPORT
}
